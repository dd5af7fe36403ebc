/*
 * Loads a playlist's rankings through RankUseCase and publishes them as LiveData for views to
 * observe. Each method starts a viewModelNetworkCall, and its success callback stores the result.
 * The weekly top and weekly global loads both write playerRankLiveData, so whichever finishes last
 * sets the list.
 */
package fr.dalbetia.mukizblindtest.ui.rank

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class RankViewModel(
    private val rankUseCase: RankUseCase,
) :
    BaseViewModel() {
    val playerRankLiveData = MutableLiveData<List<PlayerRank>>()
    /**
     * The best score is held apart from the ranking list, so loading it never replaces the ranks,
     * and its type lets it hold null.
     */
    val bestScoreLiveData = MutableLiveData<PlayerRank?>()

    fun getWeeklyTopRank(playlistId: String) =
        viewModelNetworkCall(
            { rankUseCase.getWeeklyTopRank(playlistId) },
        ) {
            playerRankLiveData.value = it
        }

    fun getWeeklyGlobalRank(playlistId: String) =
        viewModelNetworkCall(
            { rankUseCase.getWeeklyGlobalRank(playlistId) },
        ) {
            playerRankLiveData.value = it
        }

    fun getBestUserScore(playlistId: String) =
        viewModelNetworkCall({ rankUseCase.getUserBestScore(playlistId) }) {
            bestScoreLiveData.value = it
        }
}
