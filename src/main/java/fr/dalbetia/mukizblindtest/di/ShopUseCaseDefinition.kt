/*
 * Builds the shop use case for Koin from the Android Context and the user use case.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.ShopUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.ShopUseCaseImpl
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShopUseCaseDefinition : Function2<Scope, DefinitionParameters, ShopUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ShopUseCase {
        // androidContext() returns the context given to Koin at startup and fails if none was set,
        // and the user use case comes from the scope.
        return ShopUseCaseImpl(scope.androidContext(), scope.get<UserUseCase>())
    }
}
