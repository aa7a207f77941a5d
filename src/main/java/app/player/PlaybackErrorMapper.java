/*
 * Maps a Media3 PlaybackException to an ErrorKind. It looks at the errorCode, at the first
 * InvalidResponseCodeException among the causes and, for code 2001 only, at whether the deepest
 * cause is a ProtocolException or EOFException. A fixed order then decides: 404, then 401 or 403,
 * then the MediaFault picked from the error code, then the server error range, then a cut stream,
 * then any other response code, then the network codes.
 */
package app.player;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;
import app.vpn.ErrorKind;
import app.vpn.HttpRanges;
import app.vpn.MediaFault;

import java.io.EOFException;
import java.net.ProtocolException;

public abstract class PlaybackErrorMapper {
    public static final ErrorKind mapError(PlaybackException exception) {
        int errorCode = exception.errorCode;
        // Codes 2005 and 2006 are decided at once, before any cause is looked at.
        if (errorCode != 2005) {
            if (errorCode != 2006) {
                boolean networkError;
                // Only 2001 and 2002 count as network codes, and they are used only when nothing
                // else matched.
                if (exception.errorCode != 2001 && exception.errorCode != 2002) {
                    networkError = false;
                } else {
                    networkError = true;
                }

                kotlin.ranges.IntRange serverErrors = HttpRanges.SERVER_ERROR_RANGE;
                Throwable cause = exception.getCause();
                int depth = 0;
                Integer noCode = null;

                Integer responseCode;
                // Looks at no more than five causes, starting below the exception itself, and
                // stops at the first InvalidResponseCodeException. The depth limit also ends the
                // walk if a cause chain loops.
                while(true) {
                    responseCode = noCode;
                    if (cause == null) {
                        break;
                    }

                    responseCode = noCode;
                    if (depth >= 5) {
                        break;
                    }

                    if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                        responseCode = ((HttpDataSource.InvalidResponseCodeException)cause).responseCode;
                        break;
                    }

                    cause = cause.getCause();
                    ++depth;
                }

                MediaFault fault;
                label118: {
                    errorCode = exception.errorCode;
                    // 3001 to 3004 and 4003 map to DAMAGED, 4001, 4002, 4004 and 4005 map to
                    // UNSUPPORTED, and any other code gives no fault.
                    switch(errorCode) {
                        case 3001:
                        case 3002:
                        case 3003:
                        case 3004:
                            fault = MediaFault.DAMAGED;
                            break label118;
                        default:
                            switch(errorCode) {
                                case 4001:
                                case 4002:
                                case 4004:
                                case 4005:
                                    fault = MediaFault.UNSUPPORTED;
                                    break label118;
                                case 4003:
                                    fault = MediaFault.DAMAGED;
                                    break label118;
                                default:
                                    fault = null;
                                    break label118;
                            }
                    }
                }

                boolean streamCut;
                // This walk starts at the exception itself, stops at a null or self-referencing
                // cause and takes no more than five steps, so a deeper chain is judged by its
                // fifth cause.
                if (errorCode == 2001) {
                    depth = 0;

                    Throwable root;
                    for(root = exception; depth < 5; ++depth) {
                        Throwable next = root.getCause();
                        if (next == null || next == root) {
                            break;
                        }

                        root = next;
                    }

                    // For example, code 2001 whose chain ends in an EOFException, with no response
                    // code found, yields STREAM_CUT.
                    if (!(root instanceof ProtocolException) && !(root instanceof EOFException)) {
                        streamCut = false;
                    } else {
                        streamCut = true;
                    }
                } else {
                    streamCut = false;
                }

                // A 404 comes before every fault and code below, so code 3001 with a 404 in the
                // chain still yields NOT_FOUND.
                if (responseCode != null && responseCode == 404) {
                    return ErrorKind.NOT_FOUND;
                } else if ((responseCode == null || responseCode != 401) && (responseCode == null || responseCode != 403)) {
                    // The fault from the error code comes before the response-code checks, so code
                    // 4001 with a 500 in the chain yields DEVICE_UNSUPPORTED.
                    if (fault == MediaFault.UNSUPPORTED) {
                        return ErrorKind.DEVICE_UNSUPPORTED;
                    } else if (fault == MediaFault.DAMAGED) {
                        return ErrorKind.CONTENT_DAMAGED;
                    } else {
                        // The server range is inclusive, from its first to its last code.
                        // Any other response code yields OTHER, not NETWORK, even for network
                        // error codes.
                        return responseCode != null && serverErrors.getFirst() <= responseCode && responseCode <= serverErrors.getLast() ? ErrorKind.SERVICE_ERROR : (streamCut ? ErrorKind.STREAM_CUT : (responseCode != null ? ErrorKind.OTHER : (networkError ? ErrorKind.NETWORK : ErrorKind.OTHER)));
                    }
                } else {
                    return ErrorKind.UNAUTHORIZED;
                }
            } else {
                return ErrorKind.UNAUTHORIZED;
            }
        } else {
            return ErrorKind.NOT_FOUND;
        }
    }
}
