package android.graphics;

// Declares the framework parcelable for IMusicService.aidl.
parcelable Bitmap;
