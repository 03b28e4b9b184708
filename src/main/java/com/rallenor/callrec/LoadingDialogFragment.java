/*
 * Builds a modal alert that shows one Android permission's label and description and reports the
 * user's choice to the host activity. The permission string goes from newInstance into the
 * fragment's arguments Bundle and is read back in onCreateDialog, so it survives the fragment
 * being re-created. The host activity must implement RecorderStateListener, because both buttons
 * cast getActivity() to it.
 */
package com.rallenor.callrec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 *
 * Non-cancelable dialog that describes a permission and offers
 * retry and cancel buttons.
 */
public class LoadingDialogFragment extends DialogFragment {


    public static LoadingDialogFragment newInstance(String permission) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("permission", permission);
        fragment.setArguments(args);
        return fragment;
    }



    public LoadingDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Assumes the fragment was made through newInstance; without arguments getArguments()
        // returns null and this line throws.
        String permission = getArguments().getString("permission");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        getActivity().getLayoutInflater();

        builder.setTitle(R.string.permission_title);

        PackageManager pm = CallRecorderApp.getInstance().getPackageManager();

        PermissionInfo info = null;
        try
        {
            info = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // If the PackageManager does not know the permission, info stays null and the raw
        // permission string is shown. Otherwise the message is the upper-cased label, a blank
        // line, then the description.
        String warning = info == null ? permission : info.loadLabel(pm).toString().toUpperCase() + "\n\n" + info.loadDescription(pm).toString();

        builder.setCancelable(false);
        builder.setMessage(warning);
        // DialogFragment applies its own cancelable flag to the dialog it hosts, so this call, and
        // not only the builder setting, keeps back presses and outside touches from dismissing the
        // dialog.
        this.setCancelable(false);

        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RecorderStateListener)getActivity()).onPermissionRetry();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RecorderStateListener)getActivity()).onPermissionCancel();
            }
        });


        return  builder.create();
    }


}
