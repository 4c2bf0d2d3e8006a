/*
 * Lets the user pick one contact endpoint or SIP contact from a list in a dialog. Each onResume
 * starts a ContactListTask, plus a SipContactListTask when app.isAnswerOnly() holds, registers
 * them with the hosting TaskActivity and runs them through AppContext.executeCached. Results come
 * back through onTaskResult, which keeps each list in a field, merges them into sorted SortKey
 * entries once the needed lists are present and sets a new ContactAdapter on the list view created
 * in onCreateDialog. A click stores the chosen SortKey with app.setSelectedContact and closes the
 * dialog, which also closes itself whenever it is paused.
 */
package app.connection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;

import app.config.IxdeTixContact;
import app.config.IxdeTixContactEndPoint;
import app.config.SortKey;
import app.device.IconMapper;
import app.task.Task;
import app.task.TaskActivity;
import app.task.TaskResultListener;
import app.context.AppContext;
import sip.config.SipContact;
import contacts.ContactListTask;
import contacts.SipContactListTask;
import logging.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSelectDialog extends DialogFragment implements TaskResultListener {

    private Application app = Application.getInstance();
    /**
     * Both contact lists stay null until their task returns a silent result, and the null checks
     * in onTaskResult use that to wait for every required list.
     */
    private List<IxdeTixContact> contacts = null;
    private List<SipContact> sipContacts = null;
    /**
     * Replaced by a new list on each complete load and handed to a new adapter, so the list view
     * shows the entries of the latest build.
     */
    private List<SortKey> entries = null;
    /**
     * Assigned in onCreateDialog, which runs before onResume starts the loads, so it is set by the
     * time onTaskResult uses it.
     */
    ListView listView;
    Boolean reloadNeeded = true;

    private class ContactAdapter extends ArrayAdapter<SortKey> {
        ContactAdapter(Context context) {
            super(context, R.layout.contact_select_cell, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list view passes one and inflates a new row only when
            // it does not.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.contact_select_cell, parent, false);
            }

            SortKey entry = getItem(position);
            // A null item leaves the row as it was, which for a recycled row means another entry's
            // name and icon stay visible.
            if (entry == null) {
                AppLog.warn("Unable to show contact details!");
                return convertView;
            }

            TextView txtName = convertView.findViewById(R.id.codecName);
            ImageView imgIcon = convertView.findViewById(R.id.codecIcon);

            // Without an entry, the name comes from the source contact at the key's source index
            // and the icon from IconMapper for that contact.
            if (entry.getEntry() != null) {
                // SIP contact
                txtName.setText(entry.getEntry().getContactName());
                imgIcon.setImageResource(R.drawable.ic_sip_logo);
            } else {
                // phone contact endpoint
                txtName.setText(entry.getSource().getDisplayName(entry.getSourceIndex()));
                imgIcon.setImageResource(IconMapper.getIconRes(entry.getSource()));
            }
            return convertView;

        }
    }

    public static ContactSelectDialog newInstance() {
        Bundle bundle = new Bundle();

        ContactSelectDialog frag = new ContactSelectDialog();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so any state
     * has to travel through arguments or the saved bundle.
     */
    public ContactSelectDialog() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing on pause means the dialog never outlives its activity's foreground; switching
        // away or rotating closes it instead of restoring it.
        dismiss();
    }

    @Override
    public void onTaskResult(Task result) {
        // A task that is not silent is handled as a failed load here: the dialog closes and a
        // toast is shown, on the application's context, as the result can come after the dialog
        // has detached. Only silent results carry a list.
        if (result instanceof ContactListTask) {
            if (!result.isSilent()) {
                AppLog.warn("Error loading contact list");
                dismiss();
                Toast.makeText(app, R.string.error_loading, Toast.LENGTH_SHORT).show();
            } else {
                contacts = ((ContactListTask.ContactListResult) ((ContactListTask) result).getResult()).getContacts();
            }
        }
        if (result instanceof SipContactListTask) {
            if (!result.isSilent()) {
                AppLog.warn("Error loading contact list");
                dismiss();
                Toast.makeText(app, R.string.error_loading, Toast.LENGTH_SHORT).show();
            } else {
                sipContacts = ((SipContactListTask.SipContactListResult) ((SipContactListTask) result).getResult()).getSipContacts();
            }
        }

        // The list is built only once every required contact list has been loaded
        if (contacts == null)
            return;

        // SIP contacts are only required while an account is active, which matches the tasks
        // started in onResume().
        if (app.isAnswerOnly() && sipContacts == null)
            return;

        entries = new ArrayList<>();

        // Each contact adds its default endpoint, then its additional endpoints when it has any,
        // otherwise its secondary endpoint if set; a contact with two additional endpoints and a
        // secondary one yields three entries, and the secondary is left out.
        for (IxdeTixContact contact : contacts) {
            SortKey sortKeyDefault = new SortKey(contact, contact.getDefaultEndpoint().getId());
            entries.add(sortKeyDefault);
            if (contact.getAdditionalEndpoints() == null || contact.getAdditionalEndpoints().size() == 0) {
                if (contact.getSecondaryEndpoint() != null) {
                    SortKey sortKeySecondary = new SortKey(contact, contact.getSecondaryEndpoint().getId());
                    entries.add(sortKeySecondary);
                }
            } else {
                for (IxdeTixContactEndPoint endpoint : contact.getAdditionalEndpoints()) {
                    SortKey sortKeyAdditional = new SortKey(contact, endpoint.getId());
                    entries.add(sortKeyAdditional);
                }
            }
        }

        if (sipContacts != null) {
            for (SipContact sipContact : sipContacts) {
                SortKey sortKeySip = new SortKey(sipContact);
                entries.add(sortKeySip);
            }
        }

        // Sorting uses SortKey's natural order, so phone and SIP entries are ordered together in
        // one list rather than kept as two groups.
        Collections.sort(entries);

        // After the fragment detaches getActivity() returns null, and the entries just built are
        // then not shown.
        if (getActivity() != null) {
            listView.setAdapter(new ContactAdapter(getActivity()));
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // Loading starts again on every onResume(). The reloadNeeded flag is cleared here, saved in onSaveInstanceState
        // and restored in onCreateDialog, but nothing shown ever reads it.
        reloadNeeded = false;
        // The cast requires the hosting activity to be a TaskActivity, or it throws
        // ClassCastException.
        ContactListTask listTask = new ContactListTask();
        ((TaskActivity) getActivity()).addTask(listTask);
        AppContext.executeCached(listTask);

        if (app.isAnswerOnly()) {
            SipContactListTask groupListTask = new SipContactListTask();
            ((TaskActivity) getActivity()).addTask(groupListTask);
            AppContext.executeCached(groupListTask);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("IS_RELOAD_NEEDED", reloadNeeded);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is passed only so the layout's root parameters resolve; attachToRoot is
        // false and the view reaches the dialog through setView.
        ViewGroup parent = getActivity().findViewById(android.R.id.content);
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.contact_select_dialog, parent, false);
        if (savedInstanceState != null) {
            reloadNeeded = savedInstanceState.getBoolean("IS_RELOAD_NEEDED");
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.codecs)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setView(dialogLayout)
                .create();

        listView = dialogLayout.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter currently set, so the clicked position maps into the
                // sorted entries on screen.
                SortKey entry = (SortKey) listView.getAdapter().getItem(position);
                app.setSelectedContact(entry);
                ContactSelectDialog.this.dismiss();
            }
        });

        return dialog;
    }



}
