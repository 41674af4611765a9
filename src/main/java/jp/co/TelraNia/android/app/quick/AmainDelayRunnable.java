/*
 * Sleeps one second on whichever thread runs it, then posts an AmainDelayedCheckRunnable to
 * Amain's handler; an interrupt only shortens the wait.
 */
package jp.co.TelraNia.android.app.quick;

class AmainDelayRunnable implements Runnable {
	final Amain main;

	AmainDelayRunnable(Amain main) { this.main = main; }

	@Override
	public void run() {
		try { Thread.sleep(1000L); }
		catch (InterruptedException e) {}

		main.handler.post(new AmainDelayedCheckRunnable(this));
	}
}
