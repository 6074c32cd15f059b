/**
 * The next match handed to Images.startLevel: the two team indices, and whether it is a tournament
 * match.
 */
public final class MatchSetup {
   public int firstTeam;
   public int secondTeam;
   /**
    * Canvas keeps the same flag in its tournament field.
    */
   public boolean tournament;
}
