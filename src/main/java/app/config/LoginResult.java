/*
 * Builds a login result from a ConfigNode in one static pass and then serves it through getters;
 * the settings can be replaced afterwards. Some properties are required and parsed directly, so a
 * malformed one throws, while optional ones are left null or false. The sipEnabled flag also
 * writes into the parsed settings object.
 */
package app.config;

import java.io.Serializable;

import app.json.ConfigNode;
import sip.config.SipContact;

public class LoginResult implements Serializable {
	
	private 	int 					sessionKeepAliveInterval;
	
	private 	IxdetixAccountType 	accountType;
	
	private 	IxdeTixContact 		defaultIxdeTixContact;
	
	private 	Integer 				defaultIxdeTixContactEndPointId;
	
	private 	IxdeTixSettings 		settings;
	
	private 	FtpSettings 			defaultFtpSettings;
	
	private 	boolean 				adminServicesAvailable;
	
	private 	String 					userTag;
	
	private 	String 					callerId;
	
	private				boolean 				codecLoungeEnabled;

	private 	Integer 				domainUserAccountId;
	
	private 	Boolean 				sipEnabled;
	
	private 	SipContact 				defaultSipContact;

	
	public static LoginResult fromElement(final ConfigNode element)
	{

		LoginResult dto = new LoginResult();
		
		if (element.hasProperty("codecLoungeEnabled")) {
			// Only reached when the property exists; otherwise the field keeps Java's default of
			// false.
			dto.codecLoungeEnabled = ConfigReader.getBoolean(element, "codecLoungeEnabled", false);
		}
		
		if (element.hasProperty("domainUserAccountId")) {
			dto.domainUserAccountId = Integer.parseInt(element.getPropertyAsString("domainUserAccountId"));
		}
		
		// Required: a non-numeric value makes parseInt throw NumberFormatException, and the whole
		// parse fails.
		dto.sessionKeepAliveInterval = Integer.parseInt(element.getPropertyAsString("sessionKeepAliveInterval"));
		
		// The text must match a IxdetixAccountType constant name exactly, including case, or
		// valueOf throws IllegalArgumentException.
		dto.accountType = Enum.valueOf(IxdetixAccountType.class, element.getPropertyAsString("accountType"));
		
		// An absent userTag gives an empty string here, while an absent callerId below stays null.
		dto.userTag = ConfigReader.getString(element, "userTag");
		
		dto.adminServicesAvailable = ConfigReader.getBoolean(element, "adminServicesAvailable", false); 
		
		
		if (element.hasProperty("defaultIxdeTixContactEndPointId")) {
			dto.defaultIxdeTixContactEndPointId = Integer.parseInt(element.getPropertyAsString("defaultIxdeTixContactEndPointId"));
		}
		else {
			dto.defaultIxdeTixContactEndPointId = null;
		}
		
		if (element.hasProperty("defaultIxdeTixContact")) {
			dto.defaultIxdeTixContact = IxdeTixContact.parse((ConfigNode)element.getProperty("defaultIxdeTixContact"));
		}
		else {
			dto.defaultIxdeTixContact = null;
		}
		
		if (element.hasProperty("defaultFTPSettings")) {
			dto.defaultFtpSettings = FtpSettings.fromConfig((ConfigNode)element.getProperty("defaultFTPSettings"));
		}
		else {
			dto.defaultFtpSettings = null;
		}
		
		// Unlike the optional sections, settings is read without a hasProperty check.
		ConfigNode settingsNode = (ConfigNode)element.getProperty("settings");
		dto.settings = IxdeTixSettings.fromConfig(settingsNode);
		
		if(element.hasProperty("callerId"))
			dto.callerId =  ConfigReader.getString(element, "callerId");
			
		if(element.hasProperty("sipEnabled")){
			// parseBoolean: only "true", in any case, enables SIP, and the same value sets
			// answer-only mode on the settings.
			dto.sipEnabled = Boolean.parseBoolean(element.getPropertyAsString("sipEnabled"));
			if (dto.settings != null) {
				dto.settings.setAnswerOnly(dto.sipEnabled);
			}
			// A SIP contact is kept only when SIP is enabled and defaultSIPContact is present;
			// otherwise it is cleared.
			if(dto.sipEnabled && element.hasProperty("defaultSIPContact"))
				dto.defaultSipContact = SipContact.fromMap((ConfigNode)element.getProperty("defaultSIPContact"));
			else
				dto.defaultSipContact = null;
		}
		else{
			// With no sipEnabled property, SIP is off and the settings keep their own answer-only
			// value.
			dto.sipEnabled = false;
			dto.defaultSipContact = null;
		}

		return dto;
	}
	
	
	public IxdetixAccountType getAccountType()
	{
		return accountType;
	}

	public FtpSettings getDefaultFtpSettings()
	{
		return defaultFtpSettings;
	}
	
	public SipContact getDefaultSipContact()
	{
		return defaultSipContact;
	}
	
	public IxdeTixContact getDefaultIxdeTixContact() {
		return defaultIxdeTixContact;
	}

	
	public Integer getDefaultIxdeTixContactEndPointId()
	{
		return defaultIxdeTixContactEndPointId;
	} 
	
	public String getCallerId()
	{
		return callerId;
	}
	
	public Integer getDomainUserAccountId()
	{
		return domainUserAccountId;
	}
	
	public void setSettings(IxdeTixSettings settings)
	{
		this.settings = settings;
	}

	public IxdeTixSettings getSettings()
	{
		return settings;
	}

	/**
	 * The id that the account logs on to the hub with.
	 */
	public Integer getHubLoginId()
	{
		// Returns the same field as getDomainUserAccountId, so it is null when the login element
		// had no domainUserAccountId.
		return domainUserAccountId;
	}

	public String getUserTag()
	{
		return userTag;
	}

	
	public boolean isCodecLoungeEnabled()
	{
		return codecLoungeEnabled;
	}

	
	@Override
	public String toString()
	{
		// Lists only part of the state; callerId, the SIP fields, codecLoungeEnabled and
		// domainUserAccountId are left out.
		return "LoginDetailsDTO [sessionKeepAliveInterval=" + sessionKeepAliveInterval + ", accountType=" + accountType + ", defaultIxdeTixContact=" + defaultIxdeTixContact + ", defaultIxdeTixContactEndPointId=" + defaultIxdeTixContactEndPointId + ", settings=" + settings + ", defaultFTPSettings=" + defaultFtpSettings + ", adminServicesAvailable=" + adminServicesAvailable + ", userTag=" + userTag + "]";
	}

}
