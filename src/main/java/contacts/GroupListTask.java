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
public class GroupListTask extends BackgroundTask<GroupListTask.GroupListResult> {

    public static class GroupListResult {
        private final List<SipContact> sipContacts;

        GroupListResult(List<SipContact> sipContacts) {
            this.sipContacts = sipContacts;
        }

        public List<SipContact> getSipContacts() {
            return sipContacts;
        }
    }

    @Override
    public void doInBackground() {
        try {
            result = new GroupListResult(AppContext.getServiceClient().getSipContacts());
            silent = true;
        } catch (WebServiceException e) {
            AppLog.error(e, "Failed to load the SIP contacts");
        }
    }
}
