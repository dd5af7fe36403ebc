package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.data.source.SharedPref
import fr.dalbetia.mukizblindtest.domain.repository.ChatRepository
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.EventRepository
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository
import fr.dalbetia.mukizblindtest.domain.repository.PlayerRepository
import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import fr.dalbetia.mukizblindtest.domain.repository.RankRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.ChatUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.EventUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.ShopUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.chat.ChatViewModel
import fr.dalbetia.mukizblindtest.ui.creategame.CreateGameViewModel
import fr.dalbetia.mukizblindtest.ui.creategame.trophy.TrophyViewModel
import fr.dalbetia.mukizblindtest.ui.createuser.CreateUserViewModel
import fr.dalbetia.mukizblindtest.ui.event.EventViewModel
import fr.dalbetia.mukizblindtest.ui.game.GameViewModel
import fr.dalbetia.mukizblindtest.ui.game.finished.GameFinishedViewModel
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricViewModel
import fr.dalbetia.mukizblindtest.ui.game.rank.GameRankViewModel
import fr.dalbetia.mukizblindtest.ui.home.AllPlaylistViewModel
import fr.dalbetia.mukizblindtest.ui.home.HomeViewModel
import fr.dalbetia.mukizblindtest.ui.joingame.JoinGameViewModel
import fr.dalbetia.mukizblindtest.ui.main.MainViewModel
import fr.dalbetia.mukizblindtest.ui.playlistsearch.PlaylistSearchViewModel
import fr.dalbetia.mukizblindtest.ui.profile.ProfileViewModel
import fr.dalbetia.mukizblindtest.ui.profile.trophy.ProfileTrophyViewModel
import fr.dalbetia.mukizblindtest.ui.rank.RankViewModel
import fr.dalbetia.mukizblindtest.ui.shop.ShopViewModel
import fr.dalbetia.mukizblindtest.ui.splash.SplashScreenViewModel
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomPlayerViewModel
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get() resolves by the constructor parameter's type when the instance is first requested,
 * not when the module loads. The order of declarations inside this block therefore does not
 * matter. A type with no definition here fails at runtime on first lookup, not at compile time.
 */
val myModule = module {
    // viewModel instances are kept by the owning ViewModelStoreOwner, so they survive
    // configuration changes. A new owner gets a fresh instance.
    viewModel  { MainViewModel(  get(),get()) }
    viewModel  { HomeViewModel( get(),get(),get()) }
    viewModel  { CreateGameViewModel( get(),get(),get(),get()) }
    viewModel  { WaitingRoomViewModel( get(),get(),get()) }
    viewModel  { JoinGameViewModel( get(),get()) }
    viewModel  { GameViewModel( get(),get()) }
    viewModel  { PlaylistSearchViewModel( get(),get()) }
    viewModel  { RankViewModel( get(),get()) }
    viewModel  { ProfileViewModel( get(),get(),get(),get()) }
    viewModel  { GameFinishedViewModel( get(),get(),get()) }
    viewModel  { EventViewModel( get(),get(),get()) }
    viewModel  { ChatViewModel( get(),get()) }
    viewModel  { AllPlaylistViewModel( get(),get()) }
    viewModel  { ShopViewModel( get(),get(),get(),get()) }
    viewModel  { TrophyViewModel( get(),get(),get(),get(),get()) }
    viewModel  { WaitingRoomPlayerViewModel( get(),get()) }
    viewModel  { GameRankViewModel( get(),get(),get()) }
    viewModel  { ProfileTrophyViewModel( get(),get(),get(),get(),get()) }
    viewModel  { CreateUserViewModel( get(),get(),get()) }
    viewModel  { SplashScreenViewModel() }
    viewModel  { HistoricViewModel( get(),get()) }

    // single gives one shared instance per Koin container. Every view model above receives the
    // same use case object.
    single { GameUseCase(get()) }
    single { PlaylistUseCase(get()) }
    single { PlayerUseCase(get()) }
    single { UserUseCase(get()) }
    single { RankUseCase(get()) }
    single { EventUseCase(get()) }
    single { ChatUseCase(get()) }
    single { EventLoggerUseCase(get()) }
    single { ShopUseCase(get()) }

    // Repositories are shared singletons, so any state they hold is seen by all use cases.
    single { GameRepository(get(), get()) }
    single { PlaylistRepository(get(), get()) }
    single { PlayerRepository(get(), get(), get()) }
    single { UserRepository(get(), get()) }
    single { RankRepository(get(), get()) }
    single { EventLoggerRepository(get(), get()) }
    single { EventRepository(get(), get()) }
    single { ChatRepository(get(), get()) }


    // factory builds a new FirebaseDataSource on every resolution, so each repository that asks
    // for one gets its own instance. Because those repositories are single, this happens once per
    // repository, not once per call.
    factory { FirebaseDataSource(get(),get()) }
    single { FirebaseFunction() }

    // One SharedPref instance serves every consumer that requests it.
    single { SharedPref() }
}
