package contacts;

import com.tormemex.reportit.webservice.WebServiceException;

import java.util.List;

import app.config.IxdeTixContact;
import app.context.AppContext;
import app.task.BackgroundTask;
import logging.AppLog;

/**
 * Loads the account's codec contacts from the service. The task finishes silent only when the
 * list came back; otherwise the result is null.
 */
public class ContactListTask extends BackgroundTask<ContactListTask.ContactListResult> {

    public static class ContactListResult {
        private final List<IxdeTixContact> contacts;

        ContactListResult(List<IxdeTixContact> contacts) {
            this.contacts = contacts;
        }

        public List<IxdeTixContact> getContacts() {
            return contacts;
        }
    }

    @Override
    public void doInBackground() {
        try {
            // If getContacts throws, neither result nor silent is set here, and the error is only
            // logged.
            result = new ContactListResult(AppContext.getServiceClient().getContacts());
            // silent is set after result, so a silent finish always has a ContactListResult.
            silent = true;
        } catch (WebServiceException e) {
            AppLog.error(e, "Failed to load the codec contacts");
        }
    }
}
