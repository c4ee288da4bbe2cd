// CPU replacement for GPUImage 1.x (see GPUImageFilter): a group applies its filters in list order.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
    }

    @Override
    protected void filter(int[] argb, int width, int height) {
        for (GPUImageFilter f : mFilters) {
            f.filter(argb, width, height);
        }
    }
}
