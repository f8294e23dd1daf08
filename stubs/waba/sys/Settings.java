package waba.sys;

/**
 * Stand-in for the platform library's Settings class; holds only the member this project calls.
 */
public final class Settings
{
   /**
    * False: this machine is not the handheld device.
    */
   public static boolean onDevice = false;
}
