/*
 * Edits the note attached to a recording and can rename its file, taking the path, name, folder
 * and a disable flag from the intent extras. onCreate splits the name into base and extension,
 * fills the fields and loads any stored note through CallRecordManager. OK saves the note, then
 * renames, then returns RESULT_OK; Cancel returns RESULT_CANCELED and changes nothing.
 */
package com.rallenor.callrec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class NewNoteActivity extends FragmentActivity
{
    private String filePath;
    private String folderName;
    private String fileName;
    private String extension;
    private String baseName;
    EditText nameEdit;
    TextView formatView;
    EditText noteEdit;
    String disabledFlag;
    // Filter that only allows letters, digits, "_" and "-" in file names.
    InputFilter filenameFilter=new InputFilter()
    {
        // Returning "" drops the whole inserted chunk if any character fails, so pasting "my call"
        // inserts nothing, while null keeps the input as typed; isLetterOrDigit also admits
        // non-ASCII letters.
        public CharSequence filter(CharSequence src, int start,int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                char chr=src.charAt(i);
                boolean a_z=Character.isLetterOrDigit(chr);
                String char_=Character.toString(chr);
                boolean uscore=char_.equals("_");
                boolean dash=char_.equals("-");
                if (!(a_z||uscore||dash))
                {
                    return "";
                }
            }
            return null;
        }
    };
    View.OnClickListener cancelListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            setResult(RESULT_CANCELED,new Intent());
            finish();
        }
    };
    View.OnClickListener okListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The note is saved under the original filePath before renameFile moves that path to
            // the new one in CallRecordManager; filePath itself is not updated.
            saveNote();
            renameFile();
            setResult(RESULT_OK,new Intent());
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the soft keyboard on each resume, for the note field that took focus in
        // onCreate.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void saveNote()
    {
        CallRecordManager.getInstance().updateNote(this.filePath,this.noteEdit.getText().toString());
    }

    private void loadNote() throws Throwable
    {
        // Any failure here, including a null recording, goes up to onCreate, which logs it and
        // leaves the note field empty.
        Recording recording= CallRecordManager.getInstance().findRecord(this.filePath,new File(this.filePath));
        if(recording.note.length()>0)
        {
            noteEdit.setText(recording.note);
        }
        }


    private void renameFile()
    {
        String newBaseName=this.nameEdit.getText().toString();
        // Skips the rename when the name is unchanged or empty. The new file stays in the same
        // folder with the same extension, and the manager and CallRecordFile are updated only if
        // renameTo succeeds.
        if((!newBaseName.contentEquals(this.baseName))&&(newBaseName.length()>0))
        {
            File currentFile=new File(this.filePath);
            String newPath=currentFile.getParent () + "/" + newBaseName + "." + this.extension;
            File newFile=new File( newPath );
            boolean renamed=currentFile.renameTo(newFile);
            if(renamed)
            {
                CallRecordManager.getInstance().updatePath(currentFile.getAbsolutePath(),newFile.getAbsolutePath(),true,newFile.getName());
                CallRecordFile callRecordFile=new CallRecordFile(this.getApplicationContext());
                callRecordFile.syncRecordingMove(currentFile,newFile,0,true);
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras=getIntent().getExtras();
        this.filePath=extras.getString("file");
        this.fileName=extras.getString("name");
        this.folderName=extras.getString("folder");
        this.disabledFlag=extras.getString( "disable" );
        // Assumes a dot and a three-letter extension: "call_01.amr" gives baseName "call_01" and
        // extension "amr".
        this.baseName= fileName.substring(0,fileName.length()-4);
        this.extension= this.fileName.substring(this.fileName.length()-3,this.fileName.length());
        setContentView(R.layout.new_note);
        this.nameEdit=(EditText)findViewById(R.id.edit_filename);
        this.nameEdit.setFilters(new InputFilter[]{this.filenameFilter});

        this.formatView=(TextView)findViewById(R.id.edit_format);
        this.nameEdit.setText(this.baseName);
        // Only the exact string "true" disables the name field; any other value, or no extra,
        // allows renaming.
        if(this.disabledFlag!=null)
            if (this.disabledFlag.contentEquals ("true"))
                this.nameEdit.setEnabled(false);
        this.formatView.setText(this.extension.toUpperCase ());
        ((Button)findViewById(R.id.cancel_button)).setOnClickListener(this.cancelListener);
        ((Button)findViewById(R.id.ok_button)).setOnClickListener(this.okListener);
        this.noteEdit=(EditText)findViewById(R.id.edit_note);
        this.noteEdit.requestFocus ();
        try
        {
            loadNote();
        }   catch(Throwable e)
        {
            e.printStackTrace ();
        }
    }
}
