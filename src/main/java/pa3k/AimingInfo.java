package pa3k;

/**
 * Extra aiming data a BulletTracking can carry along.
 */
public class AimingInfo {
}
