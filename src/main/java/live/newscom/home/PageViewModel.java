/*
 * Holds the home pages' config and published index as LiveData, so observers receive each new
 * value. The setters use setValue, so they must be called on the main thread. Each setter prints
 * the new value to standard output.
 */
package live.newscom.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import live.newscom.models.response.Config;

public class PageViewModel extends ViewModel {
    private MutableLiveData<Config> mConfig = new MutableLiveData<>();
    private MutableLiveData<Integer> mPublishedIndex = new MutableLiveData<>();

    public void setConfig(Config config) {
        System.out.println("Sam: view model setting config...");
        mConfig.setValue(config);
    }

    public LiveData<Config> getConfig() {
        return mConfig;
    }

    public LiveData<Integer> getPublishedIndex() {
        return mPublishedIndex;
    }

    public void setPublishedIndex(Integer index) {
        System.out.println("Sam: view model setting published index..." + index);
        mPublishedIndex.setValue(index);
    }
}
