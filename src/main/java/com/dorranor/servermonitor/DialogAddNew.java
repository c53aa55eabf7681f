/*
 * Shows a dialog for adding a monitored server, using its own Cancel and Add buttons inside a
 * custom layout rather than the AlertDialog's buttons. Add stays disabled until both the title and
 * URI fields hold non-blank text. Pressing it saves a new Server and puts a fresh FragmentHome in
 * the content area, so the list includes the new server.
 */
package com.dorranor.servermonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DialogAddNew extends DialogFragment{
    static DialogAddNew newInstance() {

        return new DialogAddNew();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        @SuppressWarnings("ConstantConditions") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_addnew, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_addnew_title);
        builder.setView(view);

        Button cancel = (Button) view.findViewById(R.id.dialog_addnew_cancel);
        final Button add = (Button) view.findViewById(R.id.dialog_addnew_add);
        final EditText title = (EditText) view.findViewById(R.id.dialog_addnew_title);
        final EditText uri = (EditText) view.findViewById(R.id.dialog_addnew_uri);

        // Add starts disabled because both fields begin empty and the watcher only reacts to
        // edits.
        add.setEnabled(false);

        TextWatcher tWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One watcher serves both fields, so each edit rechecks both. For example, a title
                // of two spaces with a URI of example.com trims to length 0 and keeps Add
                // disabled.
                if (title.getText().toString().trim().length() > 0 &&
                        uri.getText().toString().trim().length() > 0) {
                    add.setEnabled(true);
                } else {
                    add.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        title.addTextChangedListener(tWatcher);
        uri.addTextChangedListener(tWatcher);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are stored as typed, without trimming; a missing scheme is added later by
                // Server.getUri.
                Server s = new Server(title.getText().toString(), uri.getText().toString());
                s.save();
                dismiss();
                // The content fragment is rebuilt so the home list reads the new server from the
                // database.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, FragmentHome.newInstance()).commit();
            }
        });

        return builder.create();
    }
}
