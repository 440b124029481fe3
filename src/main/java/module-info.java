/**
 * Declares a module that reads JavaFX controls and graphics and exports one calendar controls
 * package to other modules.
 */
module fr.meldator.irap.opt.calendar {
    requires javafx.controls;
    requires javafx.graphics;
    exports eu.schudt.javafx.controls.calendar;
}
