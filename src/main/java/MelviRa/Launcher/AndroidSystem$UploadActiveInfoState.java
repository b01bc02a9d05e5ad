/*
 * The results returned by AndroidSystem.UploadActivedInfo; the tests see ERROR and NO_NETWORK.
 */
package MelviRa.Launcher;

public enum AndroidSystem$UploadActiveInfoState
{
	NO_NETWORK, ERROR, NEED_RETRY, SUCCESS
}
