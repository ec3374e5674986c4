/*
 * Registers and installs applet instances and looks them up by delegating to AppletRegistry,
 * either its singleton or its static methods. Installing first stores the install parameters under
 * the instance AID. It then selects that AID for a moment, attaches the install data to the stored
 * parameters, and restores the previous selection. Any failure while attaching data is rethrown as
 * a RuntimeException.
 */
package app.keys;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.JCSystem;
import javacard.framework.SystemException;

public class AppletFacade implements JavaCardRuntime {
	
	/**
	 * Default constructor; queries the Java Card version.
	 */
	public AppletFacade() {
		JCSystem.getVersion();
	}
	
	/**
	 * Implementation of similar constructor of Applet with additional argument.
	 * 
	 * @param protocol protocol value set on the APDU class.
	 */
	public AppletFacade(byte protocol) {		
		// call default constructor
		this();
		
		// set APDU protocol
		APDU.setProtocol(protocol);
	}
	
	/**
	 * A null parameter object raises ILLEGAL_VALUE, so nothing is registered for that AID.
	 */
	private AID registerApplet(AID instanceAid, AppletInstallParams installParams) throws SystemException {
		if(installParams == null) {
			SystemException.throwIt(SystemException.ILLEGAL_VALUE);
		}					
		
		AppletRegistry.getInstance().registerInstallParams(instanceAid, installParams);		
		
		return instanceAid;
						
	}
	
	private AID applyInstallData(AID aid, byte[] data, short dataOffset, byte length) 
			throws RuntimeException {
		// Saved so the finally block can restore the earlier selection whether or not the data
		// step throws.
		AID originalAid = AppletRegistry.getInstance().getSelectedAid();
		
		// run install() of instance
		try {
			AppletRegistry.getInstance().selectAid(aid);
			
			// run install of applet with data
			AppletInstallParams instParams = AppletRegistry.getInstance().getInstallParams(aid);
			// An AID with no registered parameters raises ILLEGAL_AID, which the catch below turns
			// into a RuntimeException.
			if(instParams == null) {
				SystemException.throwIt(SystemException.ILLEGAL_AID);
			}
			instParams.setInstallData(data, dataOffset, length);
			
		} catch (Exception e) {
			// A SystemException also reports its Java Card reason code; other exceptions report
			// only the message and cause.
			if(e instanceof SystemException) {				
				SystemException se = (SystemException) e;
				throw new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: " + e.getCause() + " Javacard reason: " + se.getReason());				
			}
			else {
				throw new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: " + e.getCause());
			}
					
		} finally {			
			AppletRegistry.getInstance().selectAid(originalAid);
		}
		
		return aid;
	}

	@Override
	public AID installApplet(
			AID instanceAid, 			
			AppletInstallParams installParams) throws SystemException {		
		
		// Passes an empty array with offset 0 and length 0, so installing without data takes the
		// same path.
		return installAppletWithData(instanceAid, installParams, new byte[0], (short) 0, (byte) 0);	
	}


	@Override
	public AID installAppletWithData(
			AID instanceAid,						
			AppletInstallParams installParams, 
			byte[] data, 
			short dataOffset, 
			byte length)
			throws SystemException {
						
		// Must run before applyInstallData, which looks up the parameters by this AID and fails
		// with ILLEGAL_AID if they are absent.
		registerApplet(instanceAid, installParams);
		
		return applyInstallData(instanceAid, data, dataOffset, length);
	}	
	
	@Override
	public AppletInstanceInfo getAppletInstance(AID instanceAid)
			throws SystemException {		
		return AppletRegistry.getInstanceInfo(instanceAid);		
	}	
	
	@Override
	public AppletInstanceInfo findAppletInstance(ResponseFields responseFields) {		
		return AppletRegistry.lookupInstance(responseFields);				
	}

	@Override
	public AppletInstanceInfo registerInstance(ResponseFields responseFields) throws SystemException {
		return AppletRegistry.registerInstanceInfo(responseFields);
	}	
	
	@Override
	public void reset() {
		AppletRegistry.getInstance().resetRegistry();
	}

	@Override
	public void clearRegistry() {
		// Resets the registry before the stored instances are cleared.
		reset();
		AppletRegistry.getInstance().clearInstances();
	}

	@Override
	public AID createAid(byte[] aidBytes, short offset, byte length) {
		return AppletRegistry.createAid(aidBytes, offset, length);
	}	
		
	@Override
	public Applet findApplet(AID aid) {
		return AppletRegistry.getInstance().getApplet(aid);				
	}

	@Override
	public void setSelectionFlag(byte flag) {
		AppletRegistry.setSelectionFlag(flag);		
	}

}
