SRED transport key signature 0001
