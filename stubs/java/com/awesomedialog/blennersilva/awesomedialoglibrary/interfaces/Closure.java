// Replacement for the Awesome Dialog library, which is not served here: written from the app's calls,
// it shows an AlertDialog with the given title, message, icon and two buttons, and runs a button's Closure
// when that button is tapped. The library's own colours are left to the theme.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
