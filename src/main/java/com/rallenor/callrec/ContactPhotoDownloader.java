package com.rallenor.callrec;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ContactPhotoDownloader extends com.c.a.b.d.a_2 {

  Context context;

  public ContactPhotoDownloader(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected InputStream h(String url, Object extra) throws IOException {

    InputStream st = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(url)));
    return st;
  }
}
