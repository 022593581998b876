package es.melrilio.session;

/**
 * User feedback module held by the Session. This app calls none of its members yet.
 */
public interface INotificationModule {
}
