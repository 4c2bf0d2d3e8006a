/*
 * Picks a drawable resource id for a contact from its codec's platform checks, taken in a fixed
 * order where the first match wins; a contact without a codec, or one matching none of the checks,
 * gets ic_unknown.
 */
package app.device;

import app.config.BasicCodec;
import app.config.IxdeTixContact;
import app.context.ResourceIds;

public class IconMapper {


    /**
     * The contact must not be null.
     */
    public static int getIconRes(IxdeTixContact contact) {
        int resId = ResourceIds.ic_unknown;
        if (contact.getCodec() != null) {
            if (contact.getCodec().isPlatformTlb5100()) {
                resId = ResourceIds.ic_bridge_it;
            } else if (contact.getCodec().isLegacyPlatform()) {
                    resId = ResourceIds.ic_g3;
            } else if (contact.getCodec().isPlatformTlf5300()) {
                resId = ResourceIds.ic_via;
            } else if (contact.getCodec().isPlatformTlr6200()) {
                resId = ResourceIds.ic_gateway;
            } else if (contact.getCodec().isPlatformTlr5200()) {
               // If type/platform is merlin use different icon
                BasicCodec.CodecSubPlatform subPlatform = contact.getCodec().getSubPlatform();
                // On the TLR5200 platform the four MERLIN sub-platforms get ic_merlin; every other
                // sub-platform, including null, gets ic_genie.
                if (!BasicCodec.CodecSubPlatform.MERLIN.equals(subPlatform) && !BasicCodec.CodecSubPlatform.MERLIN_GATEWAY.equals(subPlatform)
                        && !BasicCodec.CodecSubPlatform.MERLIN_GATEWAY_WNET.equals(subPlatform) && !BasicCodec.CodecSubPlatform.MERLIN_WNET.equals(subPlatform)) {
                    resId = ResourceIds.ic_genie;
                } else {
                    resId = ResourceIds.ic_merlin;
                }
                
            }
        }
        return resId;
    }

}
