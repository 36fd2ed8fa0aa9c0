// Stand-in for the colour picker library's selection listener (not served by any registry here).
package com.flask.colorpicker;

public interface c_2 {
    void a(int selectedColor);
}
