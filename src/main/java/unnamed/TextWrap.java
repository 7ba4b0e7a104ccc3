/*
 * Splits text into lines for drawing with a given font. split cuts a string at each occurrence of
 * a delimiter character. wrap first breaks at newlines, treating a CR-LF pair as one break, and
 * passes any piece wider than the allowed width to wrapInto. wrapInto breaks at the last space or
 * tab before the overflow or, when there is none, inside the word. The first line may have its own
 * width; every later line uses nextWidth.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWrap {
	
	/**
	 * Empty pieces are kept: "a,,b" with ',' gives "a", "", "b", and a trailing delimiter adds an
	 * empty last piece. With no delimiter, the input string is the only element.
	 */
	public static String[] split(String s, char d) {
		char[] data = s.toCharArray();
		int lastd = 0;
		CommandList items = null; 
		for ( int i = 0; i < data.length; i++) {
			if ( data[i] == d ) {
				if ( items == null ) {
					items = new CommandList();
				}
				String current = new String(data, lastd, i - lastd);
				items.add(current);
				lastd = i + 1;
			}
		}
		if ( items == null ) {
			return new String[] { s }; 
		}
		String current = new String(data, lastd, data.length - lastd);
		items.add( current );
		
		String[] result = new String[items.size()];
		result = (String[]) items.toArray(result);
		return result;
	}
	
    public static String[] wrap(String s, Font font, int firstWidth, int nextWidth) {
        int endlPos = -1;
        
        if ( firstWidth <= 0 || nextWidth <= 0 ) {
            return new String[] { s };
        }
        
        endlPos = s.indexOf('\n');
        boolean newline = (endlPos != -1);
        
        int width = font.stringWidth(s);
        // Text that fits the first line and has no newline is returned as is, without building a
        // list.
        if ( width <= firstWidth && ! newline ) {
            return new String[] { s };
        }
        
        CommandList lines = new CommandList();

        if ( ! newline ) {
            wrapInto(s, font, width, firstWidth, nextWidth, lines);
		} else {
            // lines that is created by a '\n' char
            char[] possible = s.toCharArray();
			int startPos = 0;
			char sign = ' ';
			boolean crlf;
			int lineCount = 0;
            for ( int i = 0; i < possible.length; i++ ) {
				sign = possible[i];
				// A CR directly before an LF ends the line just as the LF alone does, and the i++
				// below then skips the LF. A lone CR stays in the text.
				crlf = ( sign == '\r' && i < possible.length - 1 && possible[i+1] == '\n' );
                if ( sign == '\n' || i == possible.length -1 || crlf ) {
					lineCount++;
					String line = null;
					if ( i == possible.length - 1 ) {
						line = new String(possible, startPos, i + 1 - startPos);
					} else {
						line = new String(possible, startPos, i - startPos);
					}
					width = font.stringWidth( line );
					if ( width <= firstWidth ) {
						lines.add(line);
					} else {
						wrapInto(line, font, width, firstWidth, nextWidth, lines);
					}
					if ( crlf ) {
						i++;
					}
					startPos = i + 1;
                    // Only the first piece is measured against firstWidth; every piece after it
                    // uses nextWidth.
                    firstWidth = nextWidth;
                }
            }
			
			// When more than one piece was found and the last character is a newline, an empty
			// line is added at the end.
			if ( lineCount > 1 ) {
				// is last char a newline
				if ( sign == '\n' ) {
					lines.add("");
				}
			}
        }
        
        String result[] = new String[lines.size()];
        result = (String[]) lines.toArray(result);
        
        return result;
    }
    
    public static void wrapInto(
		String s, Font font, int width, 
		int firstWidth, int nextWidth, CommandList lines) {
        
        // rollbackLength is the index of the last space or tab on the current line, or -1 when
        // there is none; rollbackWidth is the width measured through that blank.
        int currentWidth = 0;
        int startPos = 0;
        int rollbackLength = -1;
        int rollbackWidth = 0;
        
        char[] w = s.toCharArray();
        for(int i = 0; i < w.length; i++){
            char c = w[i];
            currentWidth += font.charWidth(c);
            if(c == '\n'){
                // manual line break
                lines.add(new String(w, startPos, i - startPos));
                // skip past the '\n'
                startPos = i + 1;
                rollbackLength = -1;
                currentWidth = 0;
                firstWidth = nextWidth;
                // the loop steps on to startPos
                i = startPos - 1;
            }
            else if (currentWidth > firstWidth && i > 0){
                // When a space or tab causes the overflow, the line ends before it and the blank
                // itself is dropped.
                if (c == ' ' || c == '\t'){
                    // explicit word break, text up to but not including
                    // the space (white character) is one line, start
                    // the next line after it
                    lines.add(new String(w, startPos, i - startPos));
                    // skip past space (white character)
                    i++;
                    startPos = i;
                    // reset next line stuff
                    rollbackLength = -1;
                    currentWidth = 0;
                    firstWidth = nextWidth;
                }
                else {
                    // With no blank on this line, the break falls inside the word. Stepping i back
                    // starts the next line one character before the overflowing one, unless that
                    // would leave the line empty: "abcd" in 6-pixel characters with a limit of 20
                    // overflows at 'd' and gives "ab", then "cd".
                    if(rollbackLength == -1){
                        // break at the current position
                        if(i > startPos + 1){
                            i--;
                        }
                        lines.add(new String(w, startPos, i - startPos));
                        startPos = i;
                        currentWidth = 0;
                    } else {
                        // go back to the last whitespace
                        currentWidth -= rollbackWidth;
                        // The text up to the last blank becomes the line. currentWidth, reduced
                        // above by the width through that blank, keeps only the word carried over,
                        // and startPos moves past the blank.
                        lines.add(new String(w, startPos, rollbackLength - startPos));
                        // skip past white space
                        startPos = rollbackLength + 1;
                        rollbackLength = -1;
                    }
                    // reset next line stuff
                    firstWidth = nextWidth;
                }
            }
            else if(c == ' ' || c == '\t'){
                // potential word break, used up in case currentWidth > width
                rollbackLength = i;
                rollbackWidth = currentWidth;
            }
        }
        // add the last line
        lines.add(new String(w, startPos, w.length - startPos));
    }
    
}
