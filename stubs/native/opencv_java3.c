/*
 * Stand-in for opencv_java3, OpenCV 3's native library (outside code). The app only loads it
 * (ImageManager, CropManager) and calls nothing in it, so this empty library is all it needs.
 */
