/*
 * Decides which event kinds may pass through the item mapper, using a set of allowed kinds that is
 * kept in shared preferences and refreshed from a server. The constructor loads the stored set
 * into a ValidEventFilter, then starts a POST request on the executor. A successful JSON reply
 * replaces the filter and writes its events back to preferences. mapItem reads the current filter
 * on every call, so items are judged by whatever set was loaded or last fetched. The companion
 * builds the server URL by appending a device and app user-agent path to the base URL.
 */
package app.keys

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson
import org.slf4j.LoggerFactory
import reflection.MethodNames
import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.Executor

class EventReporter : ItemMapper
{
	private var eventFilter:ValidEventFilter
	private val serverUrl:String?
	private val preferences:SharedPreferences
	private val eventStore:EventStore
	private val executor:Executor
	
	constructor(
		context:Context,
		appId:String,
		preferences:SharedPreferences,
		eventStore:EventStore,
		serverUrl:String? = buildUrl(AppInfoProvider.getBaseUrl(context), appId),
		executor:Executor = AsyncTask.THREAD_POOL_EXECUTOR)
	{
		this.serverUrl = serverUrl
		this.preferences = preferences
		this.eventStore = eventStore
		this.executor = executor
		// When nothing is stored yet, the default holds every Event.Kind value, so every kind
		// passes until a server reply narrows the set.
		eventFilter = ValidEventFilter(preferences.getStringSet(StringDecoder.decodeWithKey("", 114.toChar(), 34.toChar(), 0.toChar()), defaultEvents())!!)
		refreshEvents()
		
	}
	
	constructor(context:Context, appId:String)
		:this(context, appId, DeviceInfoStore.openPreferences(context), StoreConfig())
	{
		
	}
	
	private fun defaultEvents():Set<String>
	{
		val set = HashSet<String>()
		for(event in Event.Kind.values())
		{
			set.add(event.value)
		}
		return set
	}
	
	private fun refreshEvents()
	{
		fun onRequestFailed(error:Throwable)
		{
			// A failed request keeps the current filter.
			logger
		}
		
		fun onRequestDone(response:ApiResponse)
		{
			if(response.hasJson())
			{
				// The in-memory filter is replaced before the write below, so mapItem uses the new
				// set at once, even if persisting later fails.
				eventFilter = Gson().fromJson(response.json, ValidEventFilter::class.java)
				val editMethod = SharedPreferences::class.java.getMethod(MethodNames.decode("", 'u', 2.toChar()))
				val editor = try
				{
					editMethod.invoke(preferences) as SharedPreferences.Editor
				}
				catch(ex:InvocationTargetException)
				{
					// Rethrows the exception raised inside the invoked method instead of the
					// reflection wrapper.
					throw ex.cause!!
				}
				// The stored set is read back by the next constructed reporter and used as its
				// starting filter.
				editor.putStringSet(StringDecoder.decodeString("", 23.toChar(), 4.toChar()), eventFilter.events).apply()
			}
		}
		
		run {
			// serverUrl is null when buildUrl could not parse the base URL, and then no refresh
			// happens and the loaded filter stays.
			if((serverUrl != null))
			{
				executeTask(createTask(eventStore.sendRequest(serverUrl, EventStore.ServerRequestMethod.POST),  { error:Throwable -> onRequestFailed(error) }, { response:ApiResponse -> onRequestDone(response) }))
			}
			
		}
	}
	
	private fun executeTask(task:AsyncTask<Void, Void, *>)
	{
		task.executeOnExecutor(executor)
	}
	
	public override fun mapAll(items:Iterable<Item>):List<Item>
	{
		return super<ItemMapper>.mapAll(items)
	}
	
	public override fun mapItem(item:Item):Item?
	{
		// Returns null for any item whose kind value is missing from the current event set, for
		// example every kind the server's list leaves out.
		return if(item.kind.value in eventFilter.events)item else null
	}
	
	companion object UserAgentFactory
	{
		private val logger = LoggerFactory.getLogger(EventReporter::class.java)
		
		private val textValue:String = StringDecoder.decodeString("", 144.toChar(), 5.toChar())
		
		private val defaultValue:String = StringDecoder.decodeWithKey("", 227.toChar(), 233.toChar(), 3.toChar())
		
		private fun buildUserAgent(appId:String):String
		{
			// Builds prefix + MANUFACTURER/MODEL/RELEASE + separator + appId + "/", so the result
			// always ends in a slash.
			return java.lang.StringBuilder(StringDecoder.decodeString("", 21.toChar(), 1.toChar())).apply {
				append(Build.MANUFACTURER)
				append('/')
				append(Build.MODEL)
				append('/')
				append(Build.VERSION.RELEASE)
				append(StringDecoder.decodeWithKey("", 198.toChar(), 43.toChar(), 0.toChar()))
				append(appId)
				append('/')
			}.toString()
		}
		
		private fun buildUrl(baseUrl:String, appId:String):String?
		{
			val userAgent = buildUserAgent(appId)
			return try
			{
				val url = URL(baseUrl)
				URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath() + userAgent, null, null).toURL().toExternalForm()
			}
			catch(ex:MalformedURLException)
			{
				// An invalid base URL leaves the reporter without a server URL.
				logger
				null
			}
			catch(ex:URISyntaxException)
			{
				logger
				null
			}
		}
		
		
	}
	
	
}
