package com.soltaza.thechaek.v3.smartpaper.editor;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GPUImageFilterTools {

	/**
	 * 슬라이더 값(0~100)을 필터 값으로 옮긴다. 화면이 정하는 기본 위치가 필터의 기본값이 된다.
	 *   밝기 -1 ~ 1    (50 -> 0, 변화 없음)
	 *   대비  0 ~ 4    (25 -> 1, 변화 없음)
	 *   스케치 선 굵기 0 ~ 5 (20 -> 1)
	 * 그 밖의 필터는 조절하지 않는다.
	 */
	public static class FilterAdjuster {
		private final GPUImageFilter m_filter;

		public FilterAdjuster(GPUImageFilter filter) {
			m_filter = filter;
		}

		public void adjust(int nPercent) {
			// Filters of any other type ignore the call.
			if (m_filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) m_filter).setBrightness(range(nPercent, -1.0f, 1.0f));
			} else if (m_filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) m_filter).setContrast(range(nPercent, 0.0f, 4.0f));
			} else if (m_filter instanceof GPUImageFilterGroup) {
				// 스케치(GPUImageSketchFilter) : 회색 변환 + 3x3 윤곽 필터
				for (GPUImageFilter f : ((GPUImageFilterGroup) m_filter).getFilters()) {
					// Every 3x3 sampling filter in the group gets the same line size; the gray
					// step is left unchanged.
					if (f instanceof GPUImage3x3TextureSamplingFilter)
						((GPUImage3x3TextureSamplingFilter) f).setLineSize(range(nPercent, 0.0f, 5.0f));
				}
			}
		}

		private static float range(int nPercent, float fStart, float fEnd) {
			// Linear and not clamped. Brightness at 50 gives 2 * 50 / 100 - 1 = 0; contrast at 25
			// gives 4 * 25 / 100 = 1; brightness at 150 gives 2.
			return (fEnd - fStart) * nPercent / 100.0f + fStart;
		}
	}
}
