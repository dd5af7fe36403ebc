/*
 * Registers the app's Koin dependency graph in sections: ViewModels, use cases, repositories and
 * data sources. Each get() is resolved by the type of the parameter it fills when an instance is
 * first requested, not when this module loads. So the order of declarations here does not matter,
 * but any requested type missing from every loaded module fails at runtime.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.BuildConfig
import fr.dalbetia.mukizblindtest.ui.chat.ChatViewModel
import fr.dalbetia.mukizblindtest.ui.creategame.trophy.TrophyViewModel
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserViewModel
import fr.dalbetia.mukizblindtest.ui.event.EventViewModel
import fr.dalbetia.mukizblindtest.ui.game.finished.GameFinishedViewModel
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankViewModel
import fr.dalbetia.mukizblindtest.ui.home.AllPlaylistViewModel
import fr.dalbetia.mukizblindtest.ui.home.HomeViewModel
import fr.dalbetia.mukizblindtest.ui.profile.trophy.ProfileTrophyViewModel
import fr.dalbetia.mukizblindtest.ui.shop.ShopViewModel
import fr.dalbetia.mukizblindtest.ui.splash.SplashScreenViewModel
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomPlayerViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val myModule: Module = module {

    // ViewModel
    viewModel<SplashScreenViewModel> {
        // A viewModel definition yields one instance per ViewModel owner, kept across
        // configuration changes, with get() supplying the constructor argument.
        SplashScreenViewModel(get())
    }

    viewModel<CreateUserViewModel> {
        CreateUserViewModel(get())
    }

    viewModel<AllPlaylistViewModel> {
        AllPlaylistViewModel(get())
    }

    viewModel<ShopViewModel> {
        ShopViewModel(get(), get())
    }

    viewModel<ChatViewModel> {
        ChatViewModel(get())
    }

    viewModel<EventViewModel> {
        // Each of the four get() calls is looked up independently by the type of its constructor
        // parameter.
        EventViewModel(get(), get(), get(), get())
    }

    viewModel<TrophyViewModel> {
        TrophyViewModel(get())
    }

    viewModel<GameRankViewModel> {
        GameRankViewModel(get(), get())
    }

    viewModel<HomeViewModel> {
        HomeViewModel(get(), get())
    }

    viewModel<GameFinishedViewModel> {
        GameFinishedViewModel(get(), get())
    }

    viewModel<ProfileTrophyViewModel> {
        ProfileTrophyViewModel(get())
    }

    viewModel<WaitingRoomPlayerViewModel> {
        WaitingRoomPlayerViewModel(get())
    }

    // These definitions are held in named values instead of inline lambdas, but are registered the
    // same way as the blocks above.
    viewModel(definition = CreateGameViewModelDefinition)
    viewModel(definition = WaitingRoomViewModelFactory)
    viewModel(definition = JoinGameViewModelFactory)
    viewModel(definition = GameViewModelFactory)
    viewModel(definition = PlaylistSearchViewModelDefinition)
    viewModel(definition = RankViewModelDefinition)
    viewModel(definition = ProfileViewModelDefinition)
    viewModel(definition = HistoricViewModelDefinition)

    // Use cases
    single(definition = GameUseCaseDefinition)
    // A single is created lazily on first request and then shared with every later get() in this
    // container.
    single(definition = PlaylistUseCaseDefinition)
    single(definition = PlayerUseCaseDefinition)
    single(definition = UserUseCaseDefinition)
    single(definition = RankUseCaseDefinition)
    single(definition = EventUseCaseDefinition)
    single(definition = ChatUseCaseDefinition)
    single(definition = EventLoggerUseCaseDefinition)
    single(definition = ShopUseCaseDefinition)

    // Repositories
    single(definition = GameRepositoryDefinition)
    single(definition = PlaylistRepositoryFactory)
    single(definition = PlayerRepositoryFactory)
    single(definition = UserRepositoryFactory)
    single(definition = RankRepositoryFactory)
    // The branch is evaluated once when the module is built, so a build registers only one of the
    // two logger repository definitions.
    single(definition = if (BuildConfig.DEBUG) EventLoggerRepositoryDebugFactory else EventLoggerRepositoryImplFactory)
    single(definition = EventRepositoryFactory)
    single(definition = ChatRepositoryFactory)

    // Data sources
    factory(definition = FirebaseDataSourceFactory)
    single(definition = FirebaseFunctionFactory)
    single(definition = SharedPrefFactory)
}
