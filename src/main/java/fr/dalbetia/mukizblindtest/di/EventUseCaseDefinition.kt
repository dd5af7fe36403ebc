/*
 * Builds the event use case for Koin from the event repository and the game use case, so a
 * GameUseCase must also be resolvable in the same scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.EventRepository
import fr.dalbetia.mukizblindtest.domain.usecase.EventUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.EventUseCaseImpl
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventUseCaseDefinition : Function2<Scope, DefinitionParameters, EventUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EventUseCase {
        // If either lookup fails, the get call throws and no EventUseCaseImpl is created.
        return EventUseCaseImpl(scope.get<EventRepository>(), scope.get<GameUseCase>())
    }
}
