// Stand-in for the camera of the zxing scanner library (com.karics.library.zxing), which no package
// registry serves: the camera is a device, so here it opens nothing and delivers no frames. Decoded
// text enters at CaptureActivity.handleDecode, where the library's decoder hands it over.
package com.karics.library.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private boolean open;
	private boolean previewing;

	public CameraManager(Context context) {
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized void startPreview() {
		if (open) {
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		previewing = false;
	}

	public synchronized void closeDriver() {
		stopPreview();
		open = false;
	}
}
