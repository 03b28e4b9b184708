/*
 * Lets Universal Image Loader fetch contact photos. A string with no recognised scheme, such as
 * the bare contact id that ContactsAdapter passes, reaches getStreamFromOtherSource. That method
 * appends the id to the Contacts content URI and opens that contact's photo stream.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class ContactPhotoDownloader extends BaseImageDownloader {

  Context context;

  public ContactPhotoDownloader(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected InputStream getStreamFromOtherSource(String url, Object extra) throws IOException {
    return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(url)));
  }
}
