/*
 * Holds the player-facing message strings, filled in German by lang_DE or in English by lang_EN.
 * All ten fields stay null until one of them is called, and each call overwrites every field.
 */
package ch.dragon252525.heavenToHell;

public class HeavenToHellLang {
	public String worldDoesNotExist;
	public String nextNoOffset;
	public String nextWithOffset;
	public String prevNoOffset;
	public String prevWithOffset;
	public String reloaded;
	public String worldInfo1;
	public String worldInfo2;
	public String worldInfo3;
	public String changedLang;
	
	public void lang_DE() {
		worldDoesNotExist = "Diese Welt existiert nicht.";
		// The plugin replaces {W1} and {W2} with the source and target world names, and {x} and
		// {z} with the offsets typed in the command.
		nextNoOffset = "Wenn man von {W1} runterhüpft landet man nun in {W2}.";
		nextWithOffset = "Wenn man von {W1} runterhüpft landet man nun mit einem Offset von {x},{z} in {W2}.";
		prevNoOffset = "Wenn man von {W1} aus nach oben Fliegt kommt man nun nach {W2}.";
		prevWithOffset = "Wenn man von {W1} aus nach oben Fliegt kommt man nun mit einem Offset von {x},{z} nach {W2}.";
		reloaded = "neu geladen.";
		worldInfo1 = "WeltInfo";
		worldInfo2 = "Überwelt: ";
		worldInfo3 = "Unterwelt: ";
		changedLang = "Deutsch";
	}

	public void lang_EN() {
		worldDoesNotExist = "This world does not exist.";
		nextNoOffset = "When you jump down from {W1} you will land in {W2}.";
		nextWithOffset = "When you jump down from {W1} you will land with an offset of {x},{z} in {W2}.";
		prevNoOffset = "When you fly up from {W1} you will come to {W2}.";
		prevWithOffset = "When you fly up from {W1} you will come to {W2} with an offset of {x},{z}.";
		reloaded = "reloaded.";
		worldInfo1 = "WorldInfo";
		worldInfo2 = "Overworld: ";
		worldInfo3 = "Underworld: ";
		changedLang = "English";
	}
}
