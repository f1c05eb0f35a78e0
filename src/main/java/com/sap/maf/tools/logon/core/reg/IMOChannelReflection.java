package com.sap.maf.tools.logon.core.reg;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * This class handles the interactions with the IMO Channel using reflection technique.
 */
@Deprecated
public class IMOChannelReflection {
	private static final String LOG_TAG = "IMOReflectionHandler";
	private static final String IMOChannelClassName = "com.sap.maf.tools.logon.imo.IMOChannel";
	/**
	 * The IMO channel instance is static, so each new IMOChannelReflection replaces the instance
	 * used by all others.
	 */
	private static Object IMOChannel;
	private volatile HashMap<String,Method> IMOClassMethods;
	private ClientLogger smpLogger;

	public IMOChannelReflection() throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Class<?> IMOChannelClass = Class.forName(IMOChannelClassName);
		// newInstance needs a public no-argument constructor on the loaded class.
		IMOChannel = IMOChannelClass.newInstance();
		// Only methods declared directly on the class are cached; inherited methods cannot be
		// looked up.
		initializeMethodCache(IMOChannelClass.getDeclaredMethods());
	}

	/**
	 * This method caches the methods declared in the IMOChannel class, keyed by their signature.
	 * @param declaredMethodsInIMOClass The declared methods inside IMO Channel called using reflections.
	 */
	private void initializeMethodCache(Method[] declaredMethodsInIMOClass)
	{
		// Keys have the form 'name(fully.qualified.Type,...)' with no spaces, for example
		// 'startClient()' or 'httpsProcedure(com.sap.maf.tools.logon.core.LogonCoreListener)'.
		IMOClassMethods = new HashMap<String,Method>();
		for(Method m : declaredMethodsInIMOClass){

			StringBuilder sb = new StringBuilder();
			sb.append(m.getName()).append('(');

			Type[] pTypes = m.getGenericParameterTypes();

			for(int j = 0; j < pTypes.length; j++){
				String pTypeStr;

				if(pTypes[j] instanceof Class)
					pTypeStr = ((Class) pTypes[j]).getName();
				else
					pTypeStr = pTypes[j].toString();

				// -- An array that is parameter of a variable argument function is
				// -- not properly named. It appears as "TypeOfElement[]" instead of "TypeOfElement..."
				if(m.isVarArgs() && j == pTypes.length-1)
					pTypeStr = pTypeStr.replaceFirst("\\[\\]$", "...");

				sb.append(pTypeStr);

				if(j < pTypes.length-1)
					sb.append(',');
			}

			sb.append(')');

			// Overloads get distinct keys, but a change to any parameter type makes lookups by the
			// old key return null.
			IMOClassMethods.put(sb.toString(), m);
		}
	}

	/**
	 * This method is responsible for initializing and getting an instance of the IMO Channel Class
	 * so that the code would be loosely coupled.<i>Only available for implementation that uses the IMO Framework</i>
	 * @param context Application Context used to get the controller instance.
	 * @param lcContext Inner logon core context
	 * @param appId Application identifier (e.g., passed by activity)
	 * @param lcListener LogonCore listener
	 * @param regMan RegistrationManager instance
	 * @return The returned Registration Channel instance.
	 */
	public LogonChannel getIMOChannelInstance(Context context, LogonCoreContext lcContext, String appId,
			 LogonCoreListener lcListener, RegistrationManager regMan)
	{
		// The logger is assigned only here, which is why the other methods check it for null
		// before use.
		this.smpLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.logoncore");
		LogonChannel channel = null;
		try
		{
			// The key must match the cached signature exactly; on a reflective failure the error
			// is logged and null is returned.
			channel = (LogonChannel) IMOClassMethods.get("getInstance(android.content.Context,com.sap.maf.tools.logon.core.LogonCoreContext,java.lang.String,com.sap.maf.tools.logon.core.LogonCoreListener,com.sap.maf.tools.logon.core.reg.RegistrationManager)").invoke(IMOChannel, context,lcContext,appId,lcListener,regMan);
		}
		catch (IllegalArgumentException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else{
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (IllegalAccessException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else{
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (InvocationTargetException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else{
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		return channel;
	}

	/**
	 * This method deletes the IMO user.
	 */
	public void deleteIMOUser()
	{
		 try
		{
			// Reflective failures are logged rather than thrown, so callers cannot tell whether
			// the user was deleted.
			IMOClassMethods.get("deleteIMOUser()").invoke(IMOChannel);
		}
		catch (IllegalArgumentException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (IllegalAccessException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (InvocationTargetException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * This method is responsible for setting the logonCoreListener on the IMO Channel.
	 * @param logonCoreListener The listener between the client and the LogonCore class.
	 */
	public void httpsProcedure(LogonCoreListener logonCoreListener)
	{
		try
		{
			IMOClassMethods.get("httpsProcedure(com.sap.maf.tools.logon.core.LogonCoreListener)").invoke(IMOChannel, logonCoreListener);
		}
		catch (IllegalArgumentException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (IllegalAccessException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (InvocationTargetException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * This method starts the IMO client.
	 */
	public void startClient() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		try
		{
			// The checked exceptions in the signature are all caught and logged here, so this
			// method does not throw them.
			IMOClassMethods.get("startClient()").invoke(IMOChannel);
		}
		catch (IllegalArgumentException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (IllegalAccessException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		catch (InvocationTargetException e)
		{
			if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			}
			else if(smpLogger != null){
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
	}
}
