/*
 * Callbacks that UpdateAction makes on its running thread, one for each stage of an update, in the
 * order execute() reaches them; the final outcomes are loadUpdateInfoError, doNotNeedUpdate,
 * resourceDownloadedFail and updateOK.
 */
package com.quanorix.sunfarm;

public interface UpdateListener {
	public void loadUpdateInfoError(UpdateAction action , Exception ex);
	public void updateInfoLoaded(UpdateAction action ,UpdateInfo info);
	public void doNotNeedUpdate(UpdateAction action );
	public void startResourceDownload(UpdateAction action );
	/**
	 * Called once per chunk read, with the running byte total so far.
	 */
	public void resourceDownloading(UpdateAction action ,long totalReaded);
	public void resourceDownloadedFail(UpdateAction action );
	public void resourceDownloaded(UpdateAction action );
	public void unpackResource(UpdateAction action );
	public void mergeResoursing(UpdateAction action );
	public void cleanResoursing(UpdateAction action );
	public void updateOK(UpdateAction action );
}
