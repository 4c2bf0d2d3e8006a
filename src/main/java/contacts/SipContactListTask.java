package contacts;

import com.tormemex.reportit.webservice.WebServiceException;

import java.util.List;

import app.context.AppContext;
import app.task.BackgroundTask;
import logging.AppLog;
import sip.config.SipContact;

/**
 * Loads the account's SIP contacts from the service. The task finishes silent only when the list
 * came back; otherwise the result is null.
 */
public class SipContactListTask extends BackgroundTask<SipContactListTask.SipContactListResult> {

    public static class SipContactListResult {
        private final List<SipContact> sipContacts;

        SipContactListResult(List<SipContact> sipContacts) {
            this.sipContacts = sipContacts;
        }

        public List<SipContact> getSipContacts() {
            return sipContacts;
        }
    }

    @Override
    public void doInBackground() {
        try {
            // A WebServiceException from getSipContacts skips both assignments, and the task ends
            // with only the logged error.
            result = new SipContactListResult(AppContext.getServiceClient().getSipContacts());
            // silent is set after result, so the task is silent only when a SipContactListResult
            // was built.
            silent = true;
        } catch (WebServiceException e) {
            AppLog.error(e, "Failed to load the SIP contacts");
        }
    }
}
