/*
 * Models a call contact read from a config node: a codec, a default endpoint, an optional
 * secondary endpoint and any number of weight-sorted additional endpoints. getEndpoint resolves an
 * endpoint id across these in that order, and getDisplayName turns an id into a label whose form
 * depends on the codec platform. equals and hashCode cover the id, endpoint, address, port, name
 * and display fields but not the codec, while compareTo orders by codec alias and then id.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.json.ConfigNode;
import app.json.JsonEntry;
import logging.AppLog;

public class IxdeTixContact implements Serializable, Comparable<IxdeTixContact> {
   private String contactName;
   private int id;
   private IxdeTixContactEndPoint defaultEndpoint;
   private IxdeTixContactEndPoint secondaryEndpoint;
   private BasicCodec codec;
   private String codecAddress;
   private Integer udpAudioPort;
   private Integer tcpSessionPort;
   /**
    * Created by parse, so it is null only for contacts built by the constructors; equals and
    * hashCode compare it as an ordered list.
    */
   private List<IxdeTixContactEndPoint> additionalEndpoints;
   /**
    * Defaults to FALSE for constructed contacts; parse replaces it with the config value, false
    * when absent.
    */
   private Boolean displayContactName = Boolean.FALSE;
   // True when the contact's host is the codec's own address rather than the endpoint's.
   private boolean codecEndpoint;

   public static IxdeTixContact parse(ConfigNode node) {
      IxdeTixContact contact = new IxdeTixContact();
      // Without this key contactName stays null.
      if(node.hasProperty("contactName")) {
         contact.contactName = ConfigReader.getString(node, "contactName");
      }

      contact.codecAddress = ConfigReader.getString(node, "codecAddress");
      contact.tcpSessionPort = ConfigReader.getInteger(node, "tcpSessionPort");
      contact.udpAudioPort = ConfigReader.getInteger(node, "udpAudioPort");
      contact.id = ConfigReader.getInteger(node, "id");
      // The default endpoint is read without a presence check and cast, so the node must hold it
      // as a nested node.
      contact.defaultEndpoint = IxdeTixContactEndPoint.fromConfig((ConfigNode)node.getProperty("defaultEndpoint"));
      if(node.hasProperty("secondaryEndpoint")) {
         contact.secondaryEndpoint = IxdeTixContactEndPoint.fromConfig((ConfigNode)node.getProperty("secondaryEndpoint"));
      } else {
         contact.secondaryEndpoint = null;
      }

      // The codec feeds getDisplayName, which dereferences it, and the alias ordering in
      // compareTo.
      contact.codec = BasicCodec.fromConfig((ConfigNode)node.getProperty("codec"));
      contact.additionalEndpoints = new ArrayList<>(1);
      // The check spares a scan of all properties when no additional endpoint exists.
      if(node.hasProperty("additionalEndpoints")) {
         // Scans every property by index because the key may repeat: each entry named
         // additionalEndpoints adds one endpoint, in config order.
         for(int index = 0; index < node.getPropertyCount(); ++index) {
            JsonEntry entry = new JsonEntry();
            node.getPropertyInfo(index, entry);
            if(entry.name.equals("additionalEndpoints")) {
               contact.additionalEndpoints.add(IxdeTixContactEndPoint.fromConfig((ConfigNode)node.getProperty(index)));
            }
         }

         // Order the additional endpoints by weight; a missing weight counts as 0.
         Collections.sort(contact.additionalEndpoints, new Comparator<IxdeTixContactEndPoint>() {
            @Override
            public int compare(IxdeTixContactEndPoint first, IxdeTixContactEndPoint second) {
               Integer firstWeight;
               if(first.getWeight() == null) {
                  firstWeight = 0;
               } else {
                  firstWeight = first.getWeight();
               }

               Integer secondWeight;
               if(second.getWeight() == null) {
                  secondWeight = 0;
               } else {
                  secondWeight = second.getWeight();
               }

               // Ascending: weights 5, missing and 2 sort as missing (0), 2, 5. Collections.sort
               // is stable, so equal weights keep their config order.
               return firstWeight.compareTo(secondWeight);
            }
         });
      }

      contact.displayContactName = ConfigReader.getBoolean(node, "displayContactName", false);
      return contact;
   }

   // Optional contact name prefix followed by the name of the endpoint with the given id.
   private String buildDisplayName(int endpointId) {
      StringBuilder builder = new StringBuilder();
      // Unboxes the flag, so a null set through setDisplayContactName throws NullPointerException
      // here.
      if(this.displayContactName) {
         builder.append(this.contactName);
         builder.append(" - ");
      }

      // Only the default and additional endpoints are searched; an id found in neither, such as
      // one held only by the secondary endpoint, leaves just the optional prefix.
      if(this.defaultEndpoint.getId() != endpointId) {
         Iterator<IxdeTixContactEndPoint> iterator = this.additionalEndpoints.iterator();

         while(iterator.hasNext()) {
            IxdeTixContactEndPoint endpoint = iterator.next();
            if(endpoint.getId().equals(endpointId)) {
               // A nameless endpoint contributes nothing, and the break stops at the first id
               // match.
               if(endpoint.getEndPointName() == null) {
                  builder.append("");
               } else {
                  builder.append(endpoint.getEndPointName());
               }
               break;
            }
         }
      } else if(this.defaultEndpoint.getEndPointName() == null) {
         builder.append("");
      } else {
         builder.append(this.defaultEndpoint.getEndPointName());
      }

      return builder.toString();
   }

   private String buildCodecLabel(Integer endpointId) {
      // Always the alias then a space, so with no channel suffix the label ends in a space.
      StringBuilder builder = new StringBuilder(this.codec.getAlias());
      builder.append(" ");
      if(this.defaultEndpoint.getId().equals(endpointId)) {
         // The default endpoint shows its mask only when positive, while the secondary shows any
         // mask except -1, including 0. For example, alias A with default mask 2 gives "A - IP2".
         if(this.defaultEndpoint.getChannelMask().intValue() > 0) {
            builder.append("- IP");
            builder.append(this.defaultEndpoint.getChannelMask());
         }
      } else if(this.secondaryEndpoint != null && this.secondaryEndpoint.getId().equals(endpointId) && this.secondaryEndpoint.getChannelMask().intValue() != -1) {
         builder.append("- IP");
         builder.append(this.secondaryEndpoint.getChannelMask());
      }

      return builder.toString();
   }

   /**
    * Leaves every field at its default; parse fills them in.
    */
   public IxdeTixContact() {
   }

   @Override
   public int compareTo(IxdeTixContact other) {
      // Equal contacts return 0 at once. Otherwise a null codec sorts first, then a null alias,
      // then aliases compared case-insensitively, with id as the final tie-breaker.
      if(this.equals(other)) {
         return 0;
      } else if(this.getCodec() == null && other.getCodec() != null) {
         return -1;
      } else if(this.getCodec() != null && other.getCodec() == null) {
         return 1;
      } else {
         int result;
         if(this.getCodec() != null && other.getCodec() != null) {
            if(this.getCodec().getAlias() == null && other.getCodec().getAlias() != null) {
               return -1;
            }

            if(this.getCodec().getAlias() != null && other.getCodec().getAlias() == null) {
               return 1;
            }

            if(this.getCodec().getAlias() != null && other.getCodec().getAlias() != null) {
               // Lower-casing makes "alpha" sort before "Beta".
               result = this.getCodec().getAlias().toLowerCase().compareTo(other.getCodec().getAlias().toLowerCase());
               if(result != 0) {
                  return result;
               }
            }
         }

         // Contacts that differ but share alias and id compare as 0 here.
         return this.getId().compareTo(other.getId());
      }
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      } else if(object != null && this.getClass() == object.getClass()) {
         IxdeTixContact other = (IxdeTixContact)object;
         // Compares field by field, with null equal to null; the codec and the codecEndpoint flag
         // are not compared.
         if(this.id != other.id) {
            return false;
         } else {
            defaultEndpointsMatch: {
               if(this.defaultEndpoint != null) {
                  if(this.defaultEndpoint.equals(other.defaultEndpoint)) {
                     break defaultEndpointsMatch;
                  }
               } else if(other.defaultEndpoint == null) {
                  break defaultEndpointsMatch;
               }

               return false;
            }

            if(this.secondaryEndpoint != null) {
               if(!this.secondaryEndpoint.equals(other.secondaryEndpoint)) {
                  return false;
               }
            } else if(other.secondaryEndpoint != null) {
               return false;
            }

            if(this.codecAddress != null) {
               if(!this.codecAddress.equals(other.codecAddress)) {
                  return false;
               }
            } else if(other.codecAddress != null) {
               return false;
            }

            if(this.udpAudioPort != null) {
               if(!this.udpAudioPort.equals(other.udpAudioPort)) {
                  return false;
               }
            } else if(other.udpAudioPort != null) {
               return false;
            }

            if(this.tcpSessionPort != null) {
               if(!this.tcpSessionPort.equals(other.tcpSessionPort)) {
                  return false;
               }
            } else if(other.tcpSessionPort != null) {
               return false;
            }

            contactNamesMatch: {
               if(this.contactName != null) {
                  if(this.contactName.equals(other.contactName)) {
                     break contactNamesMatch;
                  }
               } else if(other.contactName == null) {
                  break contactNamesMatch;
               }

               return false;
            }

            // List equality compares elements in order.
            if(this.additionalEndpoints != null) {
               if(!this.additionalEndpoints.equals(other.additionalEndpoints)) {
                  return false;
               }
            } else if(other.additionalEndpoints != null) {
               return false;
            }

            if(this.displayContactName != null) {
               return this.displayContactName.equals(other.displayContactName);
            } else if(other.displayContactName != null) {
               return false;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Each field is folded in with multiplier 31, over the same fields that equals checks, and a
      // null field adds 0, so equal contacts hash alike.
      int hash = (this.id * 31 + (this.defaultEndpoint != null?this.defaultEndpoint.hashCode():0)) * 31;
      int secondaryHash;
      if(this.secondaryEndpoint != null) {
         secondaryHash = this.secondaryEndpoint.hashCode();
      } else {
         secondaryHash = 0;
      }

      hash = ((hash + secondaryHash) * 31 + (this.codecAddress != null?this.codecAddress.hashCode():0)) * 31;
      int udpHash;
      if(this.udpAudioPort != null) {
         udpHash = this.udpAudioPort.hashCode();
      } else {
         udpHash = 0;
      }

      hash = ((hash + udpHash) * 31 + (this.tcpSessionPort != null?this.tcpSessionPort.hashCode():0)) * 31;
      int contactNameHash;
      if(this.contactName != null) {
         contactNameHash = this.contactName.hashCode();
      } else {
         contactNameHash = 0;
      }

      hash = ((hash + contactNameHash) * 31 + (this.additionalEndpoints != null?this.additionalEndpoints.hashCode():0)) * 31;
      int displayHash = 0;
      if(this.displayContactName != null) {
         displayHash = this.displayContactName.hashCode();
      }

      return hash + displayHash;
   }

   public IxdeTixContactEndPoint getEndpoint(Integer endpointId) {
      // Searches the default, then the secondary, then the additional endpoints, and returns the
      // first id match.
      if(this.defaultEndpoint != null && this.defaultEndpoint.getId().equals(endpointId)) {
         return this.defaultEndpoint;
      } else if(this.secondaryEndpoint != null && this.secondaryEndpoint.getId().equals(endpointId)) {
         return this.secondaryEndpoint;
      } else {
         if(this.additionalEndpoints != null) {
            Iterator<IxdeTixContactEndPoint> iterator = this.additionalEndpoints.iterator();

            while(iterator.hasNext()) {
               IxdeTixContactEndPoint endpoint = iterator.next();
               if(endpoint.getId().equals(endpointId)) {
                  return endpoint;
               }
            }
         }

         // An unknown or null id never yields null: it is logged and a new empty endpoint is
         // returned, so callers cannot use null to detect absence.
         AppLog.error("Unknown EndPointId " + endpointId + ". Check database for invalid data.");
         return new IxdeTixContactEndPoint();
      }
   }

   public String getDisplayName(int endpointId) {
      // TLB5100 and legacy codec platforms get the alias-and-channel label, and any other platform
      // gets the contact and endpoint name.
      return !this.codec.isPlatformTlb5100() && !this.codec.isLegacyPlatform()?this.buildDisplayName(endpointId):this.buildCodecLabel(endpointId);
   }

   /**
    * Unboxes id, so null throws; the codec, the endpoints and the additional list stay null.
    */
   public IxdeTixContact(Integer id) {
      this.id = id;
   }

   public void setCodecEndpoint(boolean codecEndpoint) {
      this.codecEndpoint = codecEndpoint;
   }

   public List<IxdeTixContactEndPoint> getAdditionalEndpoints() {
      return this.additionalEndpoints;
   }

   public BasicCodec getCodec() {
      return this.codec;
   }

   public IxdeTixContactEndPoint getDefaultEndpoint() {
      return this.defaultEndpoint;
   }

   public Integer getId() {
      return this.id;
   }

   public IxdeTixContactEndPoint getSecondaryEndpoint() {
      return this.secondaryEndpoint;
   }

   public void setCodec(BasicCodec codec) {
      this.codec = codec;
   }

   public void setDefaultEndpoint(IxdeTixContactEndPoint defaultEndpoint) {
      this.defaultEndpoint = defaultEndpoint;
   }

   public void setDisplayContactName(Boolean displayContactName) {
      this.displayContactName = displayContactName;
   }

   @Override
   public String toString() {
      // Leaves out displayContactName and the codecEndpoint flag.
      StringBuilder builder = new StringBuilder();
      builder.append("IxdeTixContact [id=");
      builder.append(this.id);
      builder.append(", codec=");
      builder.append(this.codec);
      builder.append(", defaultEndpoint=");
      builder.append(this.defaultEndpoint);
      builder.append(", secondaryEndpoint=");
      builder.append(this.secondaryEndpoint);
      builder.append(", codecAddress=");
      builder.append(this.codecAddress);
      builder.append(", udpAudioPort=");
      builder.append(this.udpAudioPort);
      builder.append(", tcpSessionPort=");
      builder.append(this.tcpSessionPort);
      builder.append(", contactName=");
      builder.append(this.contactName);
      builder.append(", additionalEndPoints=");
      builder.append(this.additionalEndpoints);
      builder.append("]");
      return builder.toString();
   }
}
