/*
 * Splits bytes from a ByteBuffer into text lines and decodes UTF-8 as it goes. The partial line
 * and the parse state are kept between readLine calls, so a line split across two buffers is
 * finished on a later call.
 */
package app.buffer2;

import java.nio.ByteBuffer;

public class LineReader {
    private Utf8StringBuilder current;
    private ParseState state = ParseState.START;

    private enum ParseState{
        START,
        PARSE,
        END
    }

    private boolean feedByte(byte b){
        switch (state){
            case START:
                current = new Utf8StringBuilder();
                state = ParseState.PARSE;
                return feedByte(b);

            case PARSE:
                // CR or LF ends the line only between whole UTF-8 sequences; the same byte is then
                // handled again in END.
                if(current.isUtf8SequenceComplete() && (b == '\r' || b == '\n')){
                    state = ParseState.END;
                    return feedByte(b);
                }
                current.append(b);
                break;

            // Any byte other than LF is dropped and the state stays END, so both CR LF and a lone
            // LF end a line.
            case END:
                if(b == '\n'){
                    state = ParseState.START;
                    return true;
                }

            default:
                break;
        }

        return false;
    }

    public String readLine(ByteBuffer buffer){
        while (buffer.remaining() > 0){
            if(feedByte(buffer.get())) {
                state = ParseState.START;
                return current.toString();
            }
        }

        return null;
    }
}
