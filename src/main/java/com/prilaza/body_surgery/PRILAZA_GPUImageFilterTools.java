/*
 * Builds the GPUImage filter for each effect and lets one slider drive whichever filter is
 * current. createFilterForType gives each effect its starting value; FilterAdjuster wraps a filter
 * once, picks by its runtime class which setter the slider controls, and maps 0..100 linearly onto
 * that setter's range. Filters with nothing to adjust get no adjuster, so canAdjust tells the
 * caller whether to show a slider.
 */
package com.prilaza.body_surgery;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The effects offered on the effects screen, and a slider mapping for the adjustable ones.
 */
public class PRILAZA_GPUImageFilterTools {

    /**
     * Declaration order is display order on the effects screen, as EffectsTest relies on: position
     * 0 is NORMAL and 1 is CONTRAST.
     */
    public enum FilterType {
        NORMAL, CONTRAST, BRIGHTNESS, SATURATION, SEPIA, GRAYSCALE, SHARPEN, VIGNETTE, SKETCH, BULGE_DISTORTION
    }

    /**
     * context is never read, so callers may pass null. Each starting value sits at a slider
     * position: contrast 2.0 is 50, brightness 0.2 is 60, saturation 1.5 is 75, sharpness 1.0 is
     * 62.5.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.2f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.5f);
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter(1.0f);
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            default:
                // NORMAL falls here: the base filter draws the image unchanged.
                return new GPUImageFilter();
        }
    }

    /**
     * Maps a slider position 0..100 onto the adjustable parameter of the filter it was made for.
     */
    public static class FilterAdjuster {
        private final Adjuster<? extends GPUImageFilter> adjuster;

        /**
         * The first matching class wins; grayscale, sketch and the plain filter match none and
         * leave adjuster null.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            if (filter instanceof GPUImageContrastFilter) {
                adjuster = new Adjuster<GPUImageContrastFilter>((GPUImageContrastFilter) filter) {
                    void adjust(int percentage) {
                        filter.setContrast(range(percentage, 0.0f, 4.0f));
                    }
                };
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new Adjuster<GPUImageBrightnessFilter>((GPUImageBrightnessFilter) filter) {
                    void adjust(int percentage) {
                        filter.setBrightness(range(percentage, -1.0f, 1.0f));
                    }
                };
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new Adjuster<GPUImageSaturationFilter>((GPUImageSaturationFilter) filter) {
                    void adjust(int percentage) {
                        filter.setSaturation(range(percentage, 0.0f, 2.0f));
                    }
                };
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                adjuster = new Adjuster<GPUImageSepiaToneFilter>((GPUImageSepiaToneFilter) filter) {
                    void adjust(int percentage) {
                        filter.setIntensity(range(percentage, 0.0f, 2.0f));
                    }
                };
            } else if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new Adjuster<GPUImageSharpenFilter>((GPUImageSharpenFilter) filter) {
                    void adjust(int percentage) {
                        // Sharpness runs from -4 to 4, so the middle position 50 gives 0.
                        filter.setSharpness(range(percentage, -4.0f, 4.0f));
                    }
                };
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new Adjuster<GPUImageVignetteFilter>((GPUImageVignetteFilter) filter) {
                    void adjust(int percentage) {
                        // Only the vignette start follows the slider; the filter's other vignette
                        // parameters stay as constructed.
                        filter.setVignetteStart(range(percentage, 0.0f, 1.0f));
                    }
                };
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new Adjuster<GPUImageBulgeDistortionFilter>((GPUImageBulgeDistortionFilter) filter) {
                    void adjust(int percentage) {
                        filter.setScale(range(percentage, -1.0f, 1.0f));
                    }
                };
            } else {
                adjuster = null;
            }
        }

        public boolean canAdjust() {
            return adjuster != null;
        }

        /**
         * Does nothing when canAdjust is false, so callers may forward every slider change without
         * checking.
         */
        public void adjust(int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        /**
         * Typing the field as T lets each anonymous subclass call its filter's own setter without
         * a cast.
         */
        private abstract static class Adjuster<T extends GPUImageFilter> {
            final T filter;

            Adjuster(T filter) {
                this.filter = filter;
            }

            abstract void adjust(int percentage);

            /**
             * Linear map from 0..100 onto start..end with no clamping, so values outside 0..100
             * land past the ends. Example: contrast at 50 gives (4 - 0) * 50 / 100 + 0 = 2.0;
             * brightness at 25 gives 2 * 25 / 100 - 1 = -0.5.
             */
            static float range(int percentage, float start, float end) {
                return (end - start) * percentage / 100.0f + start;
            }
        }
    }
}
