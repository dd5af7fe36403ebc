/*
 * Holds history state shared by the history fragment and its parent: the track list the fragment
 * observes, bug-report strings set when a row's bug button is tapped, and a hook that logs through
 * the event logger when a track is opened externally.
 */
package fr.dalbetia.mukizblindtest.ui.game.historic

import androidx.lifecycle.MutableLiveData

import fr.dalbetia.mukizblindtest.LiveEvent
import fr.dalbetia.mukizblindtest.domain.model.Track
import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class HistoricViewModel(private val eventLoggerUseCase: EventLoggerUseCase) : BaseViewModel() {

    val historyLiveData = MutableLiveData<List<Track>>()
    val bugReportLiveData = LiveEvent<String>()

    fun updateHistory(tracks: List<Track>) {
        historyLiveData.value = tracks
    }

    fun reportBug(value: String) {
        bugReportLiveData.value = value
    }

    fun trackOpenExternalMusic(trackId: String) {
        eventLoggerUseCase.openMusicOnExternal(trackId)
    }
}
