/*
 * Builds the chat use case for Koin from the chat and user repositories resolved in the calling
 * scope, so the use case never creates its own data sources.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.ChatRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.ChatUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.ChatUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatUseCaseDefinition : Function2<Scope, DefinitionParameters, ChatUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChatUseCase {
        // Each get call throws if Koin has no definition for that repository type.
        return ChatUseCaseImpl(scope.get<ChatRepository>(), scope.get<UserRepository>())
    }
}
