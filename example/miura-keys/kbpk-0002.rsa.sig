PIN transport key signature 0002
