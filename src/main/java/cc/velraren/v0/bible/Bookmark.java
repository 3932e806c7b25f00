/*
 * Holds one saved page's name and address, with ids counting up from 101 per instance.
 */
package cc.velraren.v0.bible;

public class Bookmark {
	  private static int nextExecID = 101;

	  public int execID = 101;		
	  public String pageName = "";
	  public String pageURL = "";
	 
	  public Bookmark() {		
		  execID = nextExecID;
		  nextExecID ++ ;
	  }
}
