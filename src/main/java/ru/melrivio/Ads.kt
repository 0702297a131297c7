/*
 * Holds the SDK's single process-wide setup: init builds the dependency resolver, loads optional
 * mediation adapters by reflection, then starts the event bus, whose callback reports completion.
 * getComponent works only after init.
 */
package ru.melrivio

import android.content.Context
import ru.melrivio.mediation.MediationComponent

object Ads {
	private var component: ModuleDependencyResolver? = null
	private var initialized = false
	var loggingEnabled = false
	var mediationComponents: List<MediationComponent>? = null

	fun getComponent(): ModuleDependencyResolver {
		// Throws until init has run, because component stays null before then.
		return component ?: getComponentOrThrow()
	}

	fun applyLoggingEnabled(enable: Boolean) {
		loggingEnabled = enable
		// Before init the list is null, so only the flag is stored.
		mediationComponents?.forEach {
			it.enableLogging(enable)
		}
	}

	private fun initMediationComponents(context: Context) {
		val components = listOf(
			"Yandex",
			"MyTarget"
		).mapNotNull { name ->
			try {
				(Class.forName("ru.melrivio.mediation.${name}Component")
					.getConstructor(Context::class.java, String::class.java)
					.newInstance(context, name.lowercase()) as MediationComponent)
					.also {
						AdLogger.logInfo("Mediation component for $name was found")
					} as MediationComponent?
			} catch (iae: Exception) {
				AdLogger.logInfo("Mediation component for $name isn't present. ${iae.message}")
				null
			}
		}
		mediationComponents = components
		components.forEach { mediationComponent ->
			mediationComponent.init {
				AdLogger.logInfo("(${mediationComponent.mediationKey}) ads was initialized")
			}
		}
	}

	fun init(context: Context, onInitializationCompleted: () -> Unit) {
		// Later calls return at once, so their callback is never invoked.
		if (initialized) return
		initialized = true
		val appContext = context.applicationContext
		val components = arrayOf(
			ContextAdsComponent.create(appContext),
			provideNetwork(),
			createComponents()
		)

		component = ModuleDependencyResolver(*components)
		initMediationComponents(context)
		EventBus.initialize(context) {
			onInitializationCompleted()
			AdLogger.logError("Sdk is initialized.")
			EventBus.post(AnalyticsEvent.SdkInitEvent())
		}
	}

	private fun getComponentOrThrow(): ModuleDependencyResolver {
		throw Exception("Sdk wasn't initialized. Use Ads.init(context)")
	}
}
