package android.arch.lifecycle;

// Stand-in for the part of android.arch.lifecycle 1.1.1 that support 28 calls and no registry here serves.

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
