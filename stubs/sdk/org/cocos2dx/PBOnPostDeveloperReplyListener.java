// Stand-in for the PB SDK (see PBInstance): the answer to postDeveloperComment.
package org.cocos2dx;

public interface PBOnPostDeveloperReplyListener {
	void postDeveloperFailed(String errorMessage);

	void postDeveloperSuccess();

	void postDeveloperUpdate();
}
