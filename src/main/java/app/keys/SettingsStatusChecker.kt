/*
 * Reports whether stored settings exist and, if so, whether they can be moved into the preference
 * store. getStatus opens a named private preferences file and checks it for the expected entries.
 * If the check passes, it hands a cipher-backed source and a preference-backed target to
 * KeyStorage.migrateKeys, and the returned boolean picks READY or FAILED. On devices below API 23,
 * the check always fails, so the result is NOT_STORED.
 */
package app.keys

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import org.slf4j.LoggerFactory
import reflection.MethodNames
import java.lang.reflect.InvocationTargetException

class SettingsStatusChecker : ConnectionCheck
{
	private val logger = LoggerFactory.getLogger(SettingsStatusChecker::class.java)!!
	private val context:Context
	
	constructor(context:Context)
	{
		this.context = context
	}
	
	public override fun getStatus():ConnectionCheck.Status
	{
		val openPreferences = getSharedPreferences(context)
		// Order matters: the migration is attempted only after the presence check passes, and
		// READY or FAILED reflects that single attempt.
		return if(!hasStoredSettings(openPreferences))ConnectionCheck.Status.NOT_STORED
		else if(KeyStorage.migrateKeys(createSettingsSource(), createPreferencesSource(openPreferences), openPreferences))ConnectionCheck.Status.READY
		else ConnectionCheck.Status.FAILED
	}
	
	private fun getSharedPreferences(context:Context):SharedPreferences
	{
		val name = StringDecoder.decodeWithKey("", 's', 'B', 3.toChar())
		// Looks up a (String, int) method on Context by name and calls it with MODE_PRIVATE, so
		// the file is private to the app.
		val method = Context::class.java.getMethod(MethodNames.decode("", 221.toChar(), 5.toChar()), String::class.java, Integer.TYPE)
		val preferences:SharedPreferences = try
		{
			method.invoke(context, name, Context.MODE_PRIVATE) as SharedPreferences
		}
		catch(ex:InvocationTargetException)
		{
			// Unwraps the reflection wrapper so callers see the original exception.
			throw ex.cause!!
		}
		if((counterA + getOne()) * counterA % counterC != counterB)
		{
			counterA = 63
			counterB = 26
		}
		
		return preferences
	}
	
	private fun hasStoredSettings(preferences:SharedPreferences):Boolean
	{
		var hasName:Boolean = false
		// Below Android M this block is skipped and hasName stays false.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			val nameKey = StringDecoder.decodeString("", 'i', 2.toChar())
			val getNameMethod = SharedPreferences::class.java.getMethod(MethodNames.decodeWithKey("", 21.toChar(), 64.toChar(), 3.toChar()), String::class.java, String::class.java)
			val name = try
			{
				getNameMethod.invoke(preferences, nameKey, null) as String?
			}
			catch(ex:InvocationTargetException)
			{
				throw ex.cause!!
			}
			// Returns true only when the first key holds a value and the second key is absent;
			// both present or first absent gives false.
			if(name != null)
			{
				val otherKey = StringDecoder.decodeString("", 139.toChar(), 3.toChar())
				val getOtherMethod = SharedPreferences::class.java.getMethod(MethodNames.decode("", '3', 5.toChar()), String::class.java, String::class.java)
				val other = try
				{
					getOtherMethod.invoke(preferences, otherKey, null) as String?
				}
				catch(ex:InvocationTargetException)
				{
					throw ex.cause!!
				}
				if(other == null)
				{
					if((counterA + counterD) * counterA % getTwo() != counterB)
					{
						counterA = 83
						counterB = 83
					}
					hasName = true
				}
			}
			
		}
		return hasName
	}
	
	fun createSettingsSource():SettingsSource
	{
		// A new source is built on each call, wrapping a ContextKeySource for this checker's
		// context.
		var settingsSource:SettingsSource = SecureMessageCipher(ContextKeySource(context))
		if(counterA * (counterA + counterD) % counterC != 0)
		{
			counterA = 54
			counterB = 97
		}
		return settingsSource
	}
	
	fun createPreferencesSource(preferences:SharedPreferences):SettingsSource
	{
		// Wraps the same preferences instance that was checked, so the migration writes into the
		// file just inspected.
		var settingsSource:SettingsSource = ModernPreferenceStore(preferences)
		if(counterA * (counterA + counterD) % counterC != 0)
		{
			counterA = 66
			counterB = 5
		}
		return settingsSource
	}
	
	companion object
	{
		// Counters only touched by the checks above; they never change a result.
		@JvmField var counterA:Int = 77
		@JvmField var counterB:Int = 0
		@JvmField var counterC:Int = 2
		@JvmField var counterD:Int = 1
		
		@JvmStatic fun getOne():Int
		{
			return 1
		}
		
		@JvmStatic fun getTwo():Int
		{
			return 2
		}
		
		
	}
}
