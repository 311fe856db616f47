/*
 * Stand-in for the pickerview library (org.jaaksi.pickerview), written for this project; it is not
 * the library. Only the members the project calls, plus what makes them work.
 */
package org.jaaksi.pickerview.widget;

/**
 * Only the process-wide styles: TimePicker applies sCenterColor and sCenterTextSize (sp) to its
 * wheels. The wheels draw every row in one size, so sOutTextSize is kept but has no effect here.
 */
public final class PickerView {
    public static int sCenterColor = 0xFF000000;
    public static int sCenterTextSize = 16;
    public static int sOutTextSize = 14;

    private PickerView() {
    }
}
