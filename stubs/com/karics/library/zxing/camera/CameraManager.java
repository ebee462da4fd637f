// Stand-in for the camera of the zxing scanner library (com.karics.library.zxing), which no package
// registry serves: the camera is a device, so here it opens nothing and delivers no frames. Decoded
// text enters at CaptureActivity.handleDecode, where the library's decoder hands it over.
package com.karics.library.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	public CameraManager(Context context) {
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
	}

	public void startPreview() {
	}

	public void closeDriver() {
	}
}
