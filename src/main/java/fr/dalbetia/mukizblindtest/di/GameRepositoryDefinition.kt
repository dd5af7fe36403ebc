/*
 * Gives Koin a GameRepositoryImpl backed by the FirebaseDataSource and FirebaseFunction instances
 * registered in the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.GameRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GameRepositoryDefinition : Function2<Scope, DefinitionParameters, GameRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GameRepository {
        // The declared return type is the GameRepository interface, so code that resolves it
        // through this definition never sees the implementation class.
        return GameRepositoryImpl(scope.get<FirebaseDataSource>(), scope.get<FirebaseFunction>())
    }
}
