/*
 * Supplies the Koin definition for SharedPref, constructed from the Android context that Koin
 * holds.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.source.SharedPref
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SharedPrefFactory: Function2<Scope, DefinitionParameters, SharedPref> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): SharedPref {
    // androidContext() requires Koin to have been started with a context, otherwise this call
    // fails.
    return SharedPref(
      scope.androidContext(),
    )
  }
}
