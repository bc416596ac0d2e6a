package android.arch.lifecycle;

// Stand-in for the part of android.arch.lifecycle 1.1.1 that support 28 calls and no registry here serves.

public abstract class ViewModel {
    protected void onCleared() {
    }
}
