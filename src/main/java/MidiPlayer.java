/*
 * Wraps one MIDI player. load builds it from a resource under /sound and prefetches it, then play,
 * setVolume and stop act on it, and each method prints and swallows any exception instead of
 * throwing it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
   private Player player;

   final void load(String name, int channel) {
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(name).append(".mid").toString()), "audio/midi");
         this.player.prefetch();
         // A loop count of -1 makes playback repeat until it is stopped.
         this.player.setLoopCount(-1);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   final void setVolume(int level) {
      try {
         ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(level);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   final void play() {
      try {
         this.player.start();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   final void stop() {
      if (this.player != null) {
         try {
            // After close the player is set to null, so a new load is needed before play.
            this.player.close();
            this.player = null;
         } catch (Exception e) {
            e.printStackTrace();
         }

         System.gc();
      }
   }
}
