// Stand-in for the SDK's callback of a background task: told once whether the task succeeded.
package com.zoho.creator.framework.interfaces;

public interface TaskStatusCallback {

    void onSuccess();

    void onFailure();
}
