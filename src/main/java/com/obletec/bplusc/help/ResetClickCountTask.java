package com.obletec.bplusc.help;

/**
 * Ends the tap window on the About version line.
 */
class ResetClickCountTask implements Runnable {
    final HelpAbout about;

    ResetClickCountTask(HelpAbout about) {
        this.about = about;
    }

    @Override
    public void run() {
        about.resetClickCount();
    }
}
