/*
 * Exception whose message names the playlist id that could not be found.
 */
package fr.dalbetia.mukizblindtest.data.source

class NotFoundException(playlistId:String): Exception("Playlist $playlistId not found")
