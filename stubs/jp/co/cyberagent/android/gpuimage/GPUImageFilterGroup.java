/*
 * Stand-in for the GPUImage renderer's filter group (stubs/): holds the chain in order and
 * initialises each filter with the group.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<GPUImageFilter>(filters);
    }

    /**
     * Unlike the library, this stub skips super.onInit() before initialising members.
     */
    @Override public void onInit() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
