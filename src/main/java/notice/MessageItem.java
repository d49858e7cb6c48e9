package notice;

import com.bravorio.fsds.account.InfoItemBean;

/**
 * A message of the message center as the message list hands it out (see InfoItemBean); the user
 * center counts those whose read status is 0 for its badge.
 */
public class MessageItem extends InfoItemBean {
}
